/*
 * Reads the default locale's language code afresh on every call.
 */
package de.sylarex.util;

import java.util.Locale;

public class LocaleHelper
{
  /**
   * The language code of the default locale, e.g. "de".
   */
  public static String getLanguage()
  {
    return Locale.getDefault().getLanguage();
  }
}
