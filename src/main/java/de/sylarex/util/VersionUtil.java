/*
 * Tells whether the device runs API level 23, Marshmallow, or later.
 */
package de.sylarex.util;

import android.os.Build;

public class VersionUtil
{
  public static boolean isMarshmallowOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }
}
