/*
 * Returns the Settings.Secure android_id value through the context's content resolver.
 */
package de.sylarex.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil
{
  private static final String TAG = "DeviceIdUtil";

  public static String getAndroidId(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), "android_id");
  }
}
