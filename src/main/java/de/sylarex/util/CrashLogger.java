/*
 * Collects app log lines and installs itself as the default uncaught exception handler. init
 * builds the single instance once: a report URL with app and device query parameters, an HTML
 * device summary and a bounded log buffer; it marks the logger initialized only after all of these
 * are built. debug, info and error write HTML-colored entries into that buffer when initialized
 * and in debug mode, and to Logcat unless disabled. getLog and getDataLog render the buffers as
 * numbered text, and uncaughtException hands crashes to a CrashReportTask on a new thread.
 */
package de.sylarex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import de.sylarex.request.HttpRequest;
import de.sylarex.request.QueryParams;
import de.sylarex.request.Response;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * This class will log all Debug INFO. Accept optional debug output.
 *
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler
{
  static final String TAG = "CrashLogger";

  /**
   * Set by init; the static methods below rely on it being present.
   */
  static CrashLogger instance;
  /**
   * True only after init has gathered everything without error; getLog, getDataLog and the
   * buffering in log check it before touching instance.
   */
  private static boolean initialized;
  /**
   * Gates both the buffering in log and which default handler installHandler installs.
   */
  private static boolean debugMode = true;
  /**
   * Silences Logcat output from log and printLong; the buffering is unaffected.
   */
  private static boolean disabled  = false;

  /**
   * The default handler found when the instance was built, before installHandler replaced it; it
   * is restored when not in debug mode.
   */
  Thread.UncaughtExceptionHandler         defaultHandler;
  private ArrayList<String>               logEntries;
  private ArrayList<String>               dataEntries;

  /**
   * Bound of the logEntries ring buffer, set to 30 by init.
   */
  public int maxLogSize;
  String reportUrl = "";
  String report;

  private CrashLogger()
  {
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  /**
   * Indexed by log type, matching the switch in log: 0 debug, 1 error and stack traces, 2 info, 3
   * warn.
   */
  static final String[] COLORS =
      {
          "#3C70FF",    // 0
          "#FF5061",    // 1
          "#82C300",    // 2
          "#FF9428",    // 3
      };

  public static void init(Context context)
  {
    // A repeated call skips the rebuilding but still reinstalls the handler.
    if (initialized != true)
    {
      // Created before the gathering, so installHandler has an instance even when the try block
      // fails and initialized stays false.
      instance = new CrashLogger();
      try
      {
        PackageManager manager = context.getPackageManager();
        String pkgName = context.getPackageName();

        String androidRelease = "Android Version: " + Build.VERSION.RELEASE + '(' + Build.ID + ")\n";
        String manufacturer = "Device: " + Build.MANUFACTURER + " - " + Build.MODEL + '\n';
        String language = "Language: " + LocaleHelper.getLanguage() + '\n';

        boolean debug = false;
        {
          ApplicationInfo appInfo = manager.getApplicationInfo(pkgName, 0);
          // FLAG_DEBUGGABLE is a single positive bit, so the masked value is either 0 or the flag.
          debug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
        }
        String appName = AppInfoUtil.getAppName(context);

        // Example: version name 2.0 with code 14 gives "2.0 (14)"; failed lookups give "null
        // (-1)".
        String appVersionName = AppInfoUtil.getAppVersion(context) + " (" + AppInfoUtil.getAppVersionCode(context) + ")";
        // Joined with underscores as id_manufacturer_model_Android_release.
        String androidId = DeviceIdUtil.getAndroidId(context) + '_' + Build.MANUFACTURER + '_' + Build.MODEL + "_Android_" + Build.VERSION.RELEASE;
        instance.reportUrl = new QueryParams().add("os", "android").add("app", appName).add("version", appVersionName).add("device", androidId).buildUrl("https://reports.example/crashreport/report.php");

        StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=Utf-8\"></head><body><pre>\n");
        b.append(pkgName + "\n\n");
        b.append(appName);
        b.append(" Version:");
        b.append(appVersionName);
        b.append('\n');
        b.append("Debug Build:");
        b.append(debug);
        b.append("\n\n");
        b.append("AndLib Version: 1.2.1_(debug)\n");
        b.append(androidRelease);
        b.append(manufacturer);
        b.append(language);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null)
        {
          b.append("density: " + metrics.density);
          b.append('\n');
          b.append("dpi: " + metrics.densityDpi);
          b.append('\n');
          b.append("width: " + metrics.widthPixels);
          b.append('\n');
          b.append("height: " + metrics.heightPixels);
          b.append('\n');
        }

        instance.report = b.toString();
        b.delete(0, b.length());

        instance.maxLogSize = 30;
        instance.logEntries = new ArrayList<>(instance.maxLogSize);
        instance.dataEntries = new ArrayList<>(15);
        // Set last, so a failure anywhere above leaves the buffered logging off.
        initialized = true;
      }
      catch (Exception e)
      {
        // Uses Log directly because the buffer this class logs into is not ready yet.
        Log.d(TAG, "AndLib init() Error:" + e.getMessage(), e);
      }
    }
    installHandler();
  }

  static void sendReportHttpConnection(String reportText)
  {
    Log.i(TAG, "AndLib Crash occured. Send report...");
    try
    {
      // Needs reportUrl from init; any failure is written only to Logcat, and the response is
      // closed once its status is logged.
      Response response = new de.sylarex.e.http.HttpRequest(instance.reportUrl).setMethod(HttpRequest.HttpMethod.POST).setStringBody(reportText).execute();
      Log.i(TAG, "AndLib sendReportHttpConnection() Response: " + (response != null ? "response code:" + response.getStatusCode() + " line:" + response.getStatusMessage() : "null"));
      if (response != null)
      {
        response.close();
      }
    }
    catch (Exception e)
    {
      Log.e(TAG, "AndLib sendReportHttpConnection() Error: " + e.getMessage(), e);
    }
  }

  /**
   * Returns null before a successful init. Entries are numbered from 0, oldest first.
   */
  public static String getLog()
  {
    if (!initialized)
    {
      return null;
    }
    StringBuilder b = new StringBuilder();
    b.append("\n######## Log: (current size:" + instance.maxLogSize + ") ########\n\n");
    int id = 0;
    // Locks the same list that log locks, so reading does not interleave with additions.
    synchronized (instance.logEntries)
    {
      for (String entry : instance.logEntries)
      {
        b.append(id + ": " + entry + '\n');
        id++;
      }
    }
    return b.toString();
  }

  public static String getDataLog()
  {
    if (!initialized)
    {
      return null;
    }
    final StringBuilder b = new StringBuilder();
    b.append("\n######## Data: (max size:15) ########\n\n");
    b.append("<font color=\"" + COLORS[0] + "\">\n");
    int id = 0;
    synchronized (instance.dataEntries)
    {
      for (final String entry : instance.dataEntries)
      {
        b.append(id + ": " + entry + '\n');
        id++;
      }
    }
    b.append("</font>\n");
    return b.toString();
  }

  public static void debug(String tag, String msg)
  {
    log(tag, msg, null, 0);
  }

  public static void info(String tag, String msg)
  {
    log(tag, msg, null, 2);
  }

  public static void error(String tag, String msg)
  {
    log(tag, msg, null, 1);
  }

  public static void error(String tag, String msg, Throwable e)
  {
    log(tag, msg, e, 1);
  }

  /**
   * type picks both the color and the Logcat level: 0 debug, 1 error, 2 info, 3 warn; debug, info
   * and error pass 0, 2 and 1. A null msg drops the call entirely.
   */
  private static void log(String publicTag, String msg, Throwable e, int type)
  {
    if (msg == null)
    {
      return;
    }
    if (initialized && debugMode)
    {
      synchronized (instance.logEntries)
      {
        // Drops the oldest entry once the list holds maxLogSize entries. With 30 entries and
        // maxLogSize 30, entry 0 is removed and the new entry brings the count back to 30.
        if (instance.logEntries.size() > instance.maxLogSize - 1)
        {
          instance.logEntries.remove(0);
        }
        StringBuffer entry = new StringBuffer();
        entry.append("<font color=\"" + COLORS[type] + "\">");
        entry.append(publicTag + " : " + msg);
        entry.append("</font>");
        if (e != null)
        {
          // Copies e's message, cause and frames into a plain Throwable and prints that into the
          // entry in the error color.
          Throwable throwable = new Throwable(e.getMessage(), e.getCause());
          throwable.setStackTrace(e.getStackTrace());
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          throwable.printStackTrace(pw);
          entry.append("<font color=\"" + COLORS[1] + "\">\n");
          entry.append(sw);
          entry.append("</font>");
        }
        instance.logEntries.add(entry.toString());
      }
    }
    if (disabled)
    {
      return;
    }
    switch (type)
    {
    case 0:
      if (e != null)
      {
        Log.d(publicTag, msg, e);
      }
      else
      {
        Log.d(publicTag, msg);
      }
      return;
    case 2:
      if (e != null)
      {
        Log.i(publicTag, msg, e);
      }
      else
      {
        Log.i(publicTag, msg);
      }
      return;
    case 1:
      if (e != null)
      {
        Log.e(publicTag, msg, e);
      }
      else
      {
        Log.e(publicTag, msg);
      }
      return;
    case 3:
      if (e != null)
      {
        Log.w(publicTag, msg, e);
      }
      else
      {
        Log.w(publicTag, msg);
      }
    default:
      return;
    }
  }

  public void uncaughtException(Thread thread, final Throwable exception)
  {
    Log.i(TAG, "AndLib Crash occured. Gathering system info");
    // Returns at once; the report work runs in a CrashReportTask on its own thread, given this
    // logger, the exception and the crashed thread.
    new Thread(new CrashReportTask(this, exception, thread)).start();
  }

  public static void printLong(String tag, String aText)
  {
    if (disabled || aText == null)
    {
      return;
    }
    int maxLogStringLength = 2048;
    // Logs in 2048-character pieces. For example, 5000 characters give passes 0 to 2 covering
    // 0-2048, 2048-4096 and 4096-5000, the last end clamped to the text length.
    for (int i = 0; i <= aText.length() / maxLogStringLength; i++)
    {
      int start = i * maxLogStringLength;
      int end = (i + 1) * maxLogStringLength;
      end = end > aText.length() ? aText.length() : end;
      Log.i(tag, aText.substring(start, end));
    }
  }

  /**
   * In debug mode this instance catches uncaught exceptions; otherwise the handler that was
   * default when the instance was created is restored. Needs instance to be set by init.
   */
  private static void installHandler()
  {
    if (debugMode)
    {
      Thread.setDefaultUncaughtExceptionHandler(instance);
    }
    else
    {
      Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
    }
  }
}
