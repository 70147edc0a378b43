/*
 * Stores and reads long values in the private SharedPreferences file named by PREFS_NAME. getLong
 * falls back to 0 for a missing key, and readLong falls back to the given default.
 */
package de.sylarex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil
{
  /**
   * Public and mutable; changing it points every later call at a different preferences file.
   */
  public static String PREFS_NAME = "app";
  private static final String TAG = "PrefsUtil";

  public static long getLong(Context context, String name)
  {
    CrashLogger.debug(TAG, "AndLib getLong(...):" + name);
    return readLong(context, name, 0L);
  }

  public static boolean putLong(Context context, String name, long value)
  {
    return saveLong(context, name, value, true);
  }

  private static boolean saveLong(Context context, String name, long value, boolean commit)
  {
    CrashLogger.debug(TAG, "AndLib addLong(...):" + name);
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(name, value);
    // The apply branch returns true before the write reaches disk; putLong takes the commit branch
    // and returns whether commit succeeded.
    if (!commit)
    {
      editor.apply();
      return true;
    }
    return editor.commit();
  }

  public static long readLong(Context context, String name, long defValue)
  {
    CrashLogger.debug(TAG, "AndLib getLong(...):" + name);
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return prefs.getLong(name, defValue);
  }
}
