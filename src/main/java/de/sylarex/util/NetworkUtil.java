/*
 * Reports through the ConnectivityManager system service whether the active network is connected.
 * A missing service, no active network or a network not yet connected all give false.
 */
package de.sylarex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil
{
  public static String PLATFORM = "Android";
  private final static String TAG = "NetworkUtil";

  public final static boolean isNetworkConnected(Context context)
  {
    CrashLogger.debug(TAG, "AndLib isNetworkConnected(...)");

    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    return (info != null && info.isConnected());
  }
}
