/*
 * Byte flag helpers. select sets the flags bits in mask when select is true and clears them
 * otherwise; for example, select(false, 0x0F, 0x03) gives 0x0C. hasFlags needs every flag bit to
 * be set.
 */
package de.sylarex.util;

public class BitUtil
{
  private static final String TAG = "BitUtil";
  protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  public static final byte or(byte a, byte b)
  {
    return (byte)(a | b);
  }

  public static final byte select(boolean select, byte mask, byte flags)
  {
    return (byte)(select ? mask | flags : mask & ~flags);
  }

  public static final boolean hasFlags(byte mask, byte flags)
  {
    return (mask & flags) == flags;
  }
}
