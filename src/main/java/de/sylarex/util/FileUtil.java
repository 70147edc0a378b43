/*
 * Static helpers for asset, file and stream I/O, with errors routed to CrashLogger. The openers
 * return null instead of throwing. The readers and copiers take such a null and report failure as
 * a null string or false. clearDir deletes directory contents, optionally recursing and filtering
 * files through a Filter.
 */
package de.sylarex.util;

import android.content.Context;

import de.sylarex.callback.Filters.Filter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtil
{
  private static final String TAG = "FileUtil";

  /**
   * Returns how many entries were deleted, or -1 for a null path or a non-directory. Example: a
   * folder holding a.txt and sub/b.txt with clearSubFolders true and no listener gives 1 for
   * b.txt, 1 for sub and 1 for a.txt, so 3.
   */
  private static final int clearDir(File path, boolean clearSubFolders, Filter<File> deleteListener)
  {
    CrashLogger.debug(TAG, "AndLib clearDir(...) clearSubFolders:" + clearSubFolders + " deleteListener:" + (deleteListener != null));
    int deleted = 0;
    if ((path != null) && (path.isDirectory()))
    {
      try
      {
        File[] fileList = path.listFiles();
        if (deleteListener == null)
          for (File file : fileList)
          {
            boolean del = false;
            if (file.isFile())
            {
              del = file.delete();
            }
            else if (clearSubFolders)
            {
              deleted += clearDir(file, clearSubFolders, null);
              // File.delete fails on a folder that still holds entries, so a folder counts only
              // when its recursion emptied it.
              del = file.delete();
            }
            if (del)
            {
              deleted++;
            }
          }
        else
          for (File file : fileList)
          {
            boolean del = false;
            if (file.isFile())
            {
              // The listener decides for each file; folders are never passed to test.
              if ((deleteListener != null) && (deleteListener.test(file)))
                del = file.delete();
            }
            else if (clearSubFolders)
            {
              deleted += clearDir(file, clearSubFolders, deleteListener);
              del = file.delete();
            }
            if (del)
            {
              deleted++;
            }
          }
      }
      catch (Exception exception)
      {
        // A null from listFiles, or a failure partway through, ends here, and the count reached so
        // far is returned.
        CrashLogger.error(TAG, "AndLib clearDir(...) Error:" + exception.getMessage(), exception);
      }
    }
    else
    {
      // -1 sets a bad path apart from an empty directory, which gives 0.
      deleted = -1;
      CrashLogger.debug(TAG, "AndLib Path is null or a File!!!");
    }
    return deleted;
  }

  public static final InputStream openAssetStream(Context context, String filename)
  {
    CrashLogger.debug(TAG, "AndLib openAssetStream() :" + filename);
    try
    {
      return context.getAssets().open(filename);
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib openAssetStream(): " + filename + " Error:" + e.getMessage(), e);
    }
    // A missing or unreadable asset gives null.
    return null;
  }

  public static String readAssetString(Context context, String filename)
  {
    CrashLogger.debug(TAG, "AndLib readAssetsString()");
    String result = null;
    try
    {
      // A null stream makes openReader return null, the read then throws inside readStream, and
      // the result is null.
      result = readString(openAssetStream(context, filename));
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib readAssetsString() :" + filename + " Error:" + e.getMessage(), e);
    }
    return result;
  }

  public static String readString(InputStream stream)
  {
    // A null charset makes InputStreamReader use the platform default charset.
    return readStream(stream, null);
  }

  public static String readStream(InputStream stream, Charset charset)
  {
    CrashLogger.debug(TAG, "AndLib readStringFromStream(Stream)");
    BufferedReader reader = openReader(stream, charset);
    String ret = null;
    try
    {
      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[1024];
      // Reads up to 1024 characters at a time until read returns -1.
      for (int n = -1; (n = reader.read(buffer)) >= 0; )
      {
        sb.append(buffer, 0, n);
      }
      ret = sb.toString();
      sb.delete(0, sb.length());
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib readStringFromStream(Stream) Error:" + e.getMessage(), e);
    }
    finally
    {
      if (reader != null)
        try
        {
          // Closing the reader also closes the wrapped stream; errors while closing are ignored.
          reader.close();
        }
        catch (Exception closeException)
        {
        }
    }
    return ret;
  }

  public static final BufferedReader openReader(InputStream stream, Charset charset)
  {
    CrashLogger.debug(TAG, "AndLib openBufferedReader(Stream)");
    BufferedReader reader = null;
    try
    {
      InputStreamReader inputReader = charset != null ? new InputStreamReader(stream, charset) : new InputStreamReader(stream);
      // Uses an 8192-character buffer; a null stream makes the constructor throw, so null is
      // returned.
      reader = new BufferedReader(inputReader, 8192);
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib openBufferedReader(Stream) Error: " + e.getMessage(), e);
    }
    return reader;
  }

  public static final void clearDir(String path, Filter<File> deleteListener)
  {
    // With clearSubFolders false, only top-level files are deleted, and the count is dropped.
    clearDir(new File(path), false, deleteListener);
  }

  /**
   * Takes ownership of both streams: they are closed on success and on failure, and a null stream
   * gives false.
   */
  public static final boolean copyStream(InputStream in, OutputStream out)
  {
    CrashLogger.debug(TAG, "AndLib copyFile(InputStream,OutputStream)");
    boolean ok = false;
    try
    {
      byte[] buf = new byte[1024];
      while (true)
      {
        int read;
        if ((read = in.read(buf)) < 0)
          break;
        out.write(buf, 0, read);
      }
      out.flush();
      ok = true;
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib copyFile(InputStream,OutputStream) Error:" + e.getMessage());
      ok = false;
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      }
      catch (Exception closeException)
      {
      }
    }
    return ok;
  }

  public static final boolean copyFile(String fileSource, String fileDest)
  {
    CrashLogger.debug(TAG, "AndLib copyFile(String,String)");
    boolean ok = false;
    try
    {
      // A file copied onto itself stays as it is, since opening the destination truncates it.
      if (new File(fileSource).getCanonicalPath().equals(new File(fileDest).getCanonicalPath()))
        return new File(fileSource).isFile();
      // The source is opened first, and the destination, which opening truncates, only when the
      // source can be read.
      BufferedInputStream in = openInputStream(fileSource);
      BufferedOutputStream out = in != null ? openOutputStream(fileDest) : null;
      // copyStream returns false when either stream is null and closes whichever one was opened.
      ok = copyStream(in, out);
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib copyFile(String,String) Error:" + e.getMessage());
      ok = false;
    }
    return ok;
  }

  public static final BufferedInputStream openInputStream(File file)
  {
    CrashLogger.debug(TAG, "AndLib openFileInputStream(File)");
    BufferedInputStream buffRdr = null;
    try
    {
      // Null when the file is missing or cannot be opened.
      buffRdr = new BufferedInputStream(new FileInputStream(file));
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib openFileInputStream(File) Error: " + e.getMessage(), e);
    }
    return buffRdr;
  }

  public static final BufferedInputStream openInputStream(String filename)
  {
    return openInputStream(new File(filename));
  }

  public static final BufferedOutputStream openOutputStream(File file)
  {
    return openOutputStream(file, false);
  }

  public static final BufferedOutputStream openOutputStream(File file, boolean append)
  {
    CrashLogger.debug(TAG, "AndLib openFileOutputStream(File.)");
    BufferedOutputStream buffWrt = null;
    try
    {
      // Parent directories are created first, so a file can be opened inside a new directory.
      file.getParentFile().mkdirs();
      // With append false, an existing file is truncated.
      buffWrt = new BufferedOutputStream(new FileOutputStream(file, append));
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib openFileOutputStream(File) Error: " + e.getMessage(), e);
    }
    return buffWrt;
  }

  public static final BufferedOutputStream openOutputStream(String filename)
  {
    return openOutputStream(new File(filename));
  }
}
