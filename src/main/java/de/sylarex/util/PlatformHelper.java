/*
 * Tells whether the running platform is at API level 21, Lollipop, or higher.
 */
package de.sylarex.util;

import android.os.Build;

public class PlatformHelper
{
  /**
   * TLS 1.1 and 1.2 are on by default from Lollipop; older platforms need the library's socket
   * factories to enable them.
   */
  public static boolean hasNativeTlsSupport()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }
}
