package de.sylarex.util;

import android.graphics.Bitmap;

public class BitmapUtil
{
  private final static String TAG = "BitmapUtil";

  /**
   * Scales to exactly maxWidth by maxHeight without keeping the aspect ratio. Returns null on
   * failure.
   */
  public final static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean filter, boolean destroy)
  {
    CrashLogger.debug(TAG, "AndLib scaleBitmap()");
    Bitmap ret = null;
    try
    {
      ret = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, filter);
      // The source is recycled only after a successful scale and must not be used afterwards. When
      // the platform returns the source itself, as for the same size, it is kept.
      if (destroy && ret != bitmap)
        bitmap.recycle();
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "AndLib scaleBitmap() Error:" + e.getMessage(), e);
    }
    return ret;
  }
}
