/*
 * Reads the app's own label, version name and version code from the PackageManager under the
 * context's package name. Each lookup logs its failure and returns null, or -1 for the code,
 * instead of throwing.
 */
package de.sylarex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil
{
  private static final String TAG = "AppInfoUtil";

  public final static String getAppName(Context context)
  {
    String appName = null;
    try
    {
      PackageManager packageMgr = context.getPackageManager();
      ApplicationInfo appInfo = packageMgr.getApplicationInfo(context.getPackageName(), 0);
      // loadLabel gives a CharSequence, which String.valueOf turns into a String.
      appName = String.valueOf(appInfo.loadLabel(packageMgr));
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "getAppName() Error:" + e.getMessage(), e);
    }
    return appName;
  }

  public final static String getAppVersion(Context context)
  {
    String version = null;
    try
    {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "getAppVersion() Error:" + e.getMessage(), e);
    }
    return version;
  }

  public final static int getAppVersionCode(Context context)
  {
    // -1 stays when the lookup fails, so a caller can tell a failure from a real code.
    int versionCode = -1;
    try
    {
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
    catch (Exception e)
    {
      CrashLogger.error(TAG, "getAppVersionCode() Error:" + e.getMessage(), e);
    }
    return versionCode;
  }
}
