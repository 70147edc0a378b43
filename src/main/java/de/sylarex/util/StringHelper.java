package de.sylarex.util;

import java.util.regex.Pattern;

// ############################################################################################################

/**
 * This tool class extends the normal
 * Java String class with some additional checks and helpers.
 */

public class StringHelper {

    // private constants
    private static final String logTag = "StringHelper";

    // #########################################################################################################

    /**
     * Checks the input string and returns true if it is completely empty whether using null or spaces.
     *
     * @param input The input string to check for emptiness.
     * @return A boolean flag indicating whether the string is empty or not.
     */

    public static final boolean isNullOrEmpty(String input) {
        // print
        CrashLogger.debug(logTag, "AndLib isNullOrEmpty(String)");

        // input null?
        if (input == null) {
            // return
            return true;
        }

        // else check for filled string
        return input.replaceAll("\\s+", "").length() <= 0;
    }


    // #########################################################################################################

    /**
     * Converts an input string to bytes using the given charset and returns the result as a byte array if
     * successful or {@code null} if failed.
     *
     * @param input                The input string to convert.
     * @param charsetName          The name of the charset used for the conversion.
     * @return The converted byte array or {@code null} if the input string is {@code null} or the conversion
     * failed.
     */

    public static final byte[] getEncodedByteData(String input, final String charsetName) {
        // validate input
        if (input != null) {
            // encode with the given charset
            try {
                // An unknown charset name throws UnsupportedEncodingException, which is caught
                // below, so the caller only sees null, the same as for null input.
                return input.getBytes(charsetName);
            } catch (Exception e) {
                // Only the message is logged, not the exception, so no stack trace is recorded.
                CrashLogger.error(logTag, "AndLib getEncodedByteData() Error: " + e.getMessage());
            }
        }

        // result null
        return null;
    }

    // #########################################################################################################

    /**
     * Splits an input string around every literal occurrence of the given separator string.
     *
     * @param whole to split.
     * @param sign the separator, matched literally.
     * @return The splitted strings or {@code null} if the input is {@code null} or contains only whitespace.
     */

    public static String[] split(String whole, String sign) {
        // Whitespace-only input returns null, not an array. Pattern.quote makes separators like
        // "." or "|" match literally. As with String.split, trailing empty parts are dropped and a
        // leading separator yields an empty first part: "a,,b,," gives [a, "", b] and ",a" gives
        // ["", a].
        CrashLogger.debug(logTag, "AndLib split()");

        // validate input
        if (!isNullOrEmpty(whole)) {
            // split with quoted separator
            return whole.split(Pattern.quote(sign));
        }

        // error
        return null;
    }

}
