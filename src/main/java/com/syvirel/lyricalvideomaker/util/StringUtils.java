/*
 * Small stateless helpers: emptiness and digit checks that accept null, a file-name character
 * test, BigDecimal rounding and fixed one-decimal formatting. Several methods are other names that
 * delegate to one implementation.
 */
package com.syvirel.lyricalvideomaker.util;

import java.math.BigDecimal;
import java.util.Locale;

/** Checks and number texts used across the app. */
public class StringUtils {

    /**
     * The characters checked are backslash, slash, colon, star, question mark, double quote,
     * less-than, greater-than and the vertical bar.
     */
    private static final String SPECIAL_SYMBOLS = "\\/:*?\"<>|";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True for a whole number of digits, an optional minus before them. */
    public static boolean isNumber(String s) {
        // Digits only: "+5", "1.0" and "" all give false, and no length limit is checked, so a
        // true result may still be too large for int parsing.
        return s != null && s.matches("-?\\d+");
    }

    public static boolean isNumeric(String s) {
        return isNumber(s);
    }

    /** True when the name holds a character a file name can't take. */
    public static boolean containsSpecialSymbols(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (SPECIAL_SYMBOLS.indexOf(s.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Rounds to scale decimals with a BigDecimal rounding mode (e.g. 4 is ROUND_HALF_UP). */
    public static double roundDouble(double value, int scale, int roundingMode) {
        // Going through Double.toString uses the shortest decimal text, so 2.675 rounds to 2.68
        // with half-up, while the exact binary value would round to 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, roundingMode).doubleValue();
    }

    public static float roundFloat(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, roundingMode).floatValue();
    }

    public static float roundTo(float value, int scale, int roundingMode) {
        return roundFloat(value, scale, roundingMode);
    }

    /** One decimal, e.g. 2.35f gives "2.4". */
    public static String formatOneDecimal(float value) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.1f", value);
    }

    public static String formatDecimal(float value) {
        return formatOneDecimal(value);
    }

    public static String formatFloat(float value) {
        return formatOneDecimal(value);
    }
}
