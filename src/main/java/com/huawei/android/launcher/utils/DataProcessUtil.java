/*
 * Static helpers that parse strings into numbers, trim text, compare and clamp numbers, and read
 * or write array slots with bounds checks. The parsing and array methods log through Logger and
 * return a caller-supplied default, or skip the write, instead of throwing on null, malformed or
 * out-of-range input. The one-argument parse overloads pass a zero default to the two-argument
 * ones, and the three-value helpers are built from the two-value min and max overloads.
 */
package com.huawei.android.launcher.utils;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataProcessUtil {
    /**
     * Leading and trailing runs of regex whitespace or Unicode space characters are dropped. The
     * reluctant middle group leaves trailing spaces to the last class, and DOTALL lets the group
     * span line breaks, so interior newlines are kept.
     */
    private static final Pattern TRIM_PATTERN = Pattern.compile("^[\\s\\p{javaSpaceChar}]*(.*?)[\\s\\p{javaSpaceChar}]*$", Pattern.DOTALL);

    public static boolean isStringEmpty(String str) {
        // Whitespace-only strings count as empty, because trim removes characters up to U+0020; "
        // \t" yields true.
        return (str == null) || (str.trim().length() == 0);
    }

    public static String trimSpace2LowerCase(String str) {
        if (str != null) {
            // Removes only ASCII spaces, not tabs, and lowercases with the device default locale,
            // so results can vary by locale; "My App" gives "myapp".
            return str.replace(" ", "").toLowerCase(Locale.getDefault());
        }
        return null;
    }

    public static String trimStart(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int length = str.length();
        int index = 0;
        // Skips each leading character at or below the space, which includes tabs and newlines;
        // "\t ab " gives "ab " because trailing characters are kept.
        while (index < length && str.charAt(index) <= ' ') {
            index++;
        }
        // Returns the same instance when nothing was skipped and an empty string when every
        // character was skipped.
        return (index == 0) ? str : ((index != length) ? str.substring(index, length) : "");
    }

    public static String trim(CharSequence charSequence) {
        if (charSequence == null) {
            return "";
        }
        return TRIM_PATTERN.matcher(charSequence).replaceAll("$1");
    }

    public static float string2Float(String str, float defaultValue) {
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException | NullPointerException e) {
            Logger.err("DataProcess ", String.format(Locale.ENGLISH, "string2Float NumberFormatException str: %s", str));
            return defaultValue;
        }
    }

    public static float string2Float(String str) {
        return string2Float(str, 0.0f);
    }

    public static int string2Int(String str) {
        return string2Int(str, 0);
    }

    public static int string2Int(String str, int defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Logger.err("DataProcess ", String.format(Locale.ENGLISH, "string2Int NumberFormatException str: %s", str));
            return defaultValue;
        }
    }

    public static Integer string2Integer(String str) {
        return string2Integer(str, 0);
    }

    /**
     * A null default is returned as is on failure, so this overload can return null.
     */
    public static Integer string2Integer(String str, Integer defaultValue) {
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            Logger.err("DataProcess ", String.format(Locale.ENGLISH, "string2Integer NumberFormatException str: %s", str));
            return defaultValue;
        }
    }

    public static long string2Long(String str) {
        return string2Long(str, 0L);
    }

    public static long string2Long(String str, long defaultValue) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            Logger.err("DataProcess ", String.format(Locale.ENGLISH, "string2Long NumberFormatException str: %s", str));
            return defaultValue;
        }
    }

    public static float getMaxValue(float first, float second) {
        // Float.compare treats NaN as larger than any value and 0.0 as larger than -0.0, so
        // getMaxValue(NaN, 1f) returns NaN.
        return Float.compare(first, second) > 0 ? first : second;
    }

    public static float getMinValue(float first, float second) {
        return Float.compare(first, second) < 0 ? first : second;
    }

    /**
     * Takes the smaller of the first two, then raises it to at least the third; for 5, 3, 4 that
     * is min 3, then max 4, giving 4.
     */
    public static int getSmallerValue(int first, int second, int third) {
        return getMaxValue(getMinValue(first, second), third);
    }

    public static long getSmallerValue(long first, long second, long third) {
        return getMaxValue(getMinValue(first, second), third);
    }

    /**
     * Takes the larger of the first two, then caps it at the third; for 2, 7, 5 that is max 7,
     * then min 5, giving 5.
     */
    public static int getLargerValue(int first, int second, int third) {
        return getMinValue(getMaxValue(first, second), third);
    }

    public static float getProgress(float current, float start, float end) {
        // Divides the absolute distance from start by the absolute span, so the result is unsigned
        // and can exceed 1. Current 30, start 10, end 50 gives 20 / 40 = 0.5, and equal start and
        // end give NaN or Infinity.
        return Math.abs(current - start) / Math.abs(end - start);
    }

    public static <T> T getArrayValue(int index, T[] array, T defaultValue) {
        if (array == null) {
            Logger.warn("DataProcess ", "T array value null.get defaultValue:" + defaultValue);
            return defaultValue;
        } else if (index < 0 || index >= array.length) {
            Logger.err("DataProcess ", "get T array value out of bounds.index:" + index + " length:" + array.length + " defaultValue:" + defaultValue);
            return defaultValue;
        } else {
            return array[index];
        }
    }

    public static float getArrayValue(int index, float[] array, float defaultValue) {
        if (array == null) {
            Logger.warn("DataProcess ", String.format(Locale.ENGLISH, "float array is null.get defaultValue: %f", Float.valueOf(defaultValue)));
            return defaultValue;
        } else if (index < 0 || index >= array.length) {
            Logger.err("DataProcess ", String.format(Locale.ENGLISH, "get float array value out of bounds.index: %d length: %d defaultValue: %f",
                    Integer.valueOf(index), Integer.valueOf(array.length), Float.valueOf(defaultValue)));
            return defaultValue;
        } else {
            return array[index];
        }
    }

    /**
     * A null array or a bad index is only logged, and the array is left unchanged.
     */
    public static <T> void setArrayValue(int index, T[] array, T value) {
        if (array == null) {
            Logger.warn("DataProcess ", "T array is null");
        } else if (index < 0 || index >= array.length) {
            Logger.err("DataProcess ", "set T array value out of bounds.index:" + index + " length:" + array.length);
        } else {
            array[index] = value;
        }
    }

    public static void setArrayValue(int x, int y, boolean[][] array, boolean value) {
        if (array == null) {
            Logger.warn("DataProcess ", "boolean array is null");
        } else if (x < 0 || x >= array.length || y < 0 || y >= array[x].length) {
            Logger.err("DataProcess ", String.format(Locale.ENGLISH, "set boolean array value out of bounds.x: %d y: %d",
                    Integer.valueOf(x), Integer.valueOf(y)));
        } else {
            array[x][y] = value;
        }
    }

    public static void setArrayValue(int index, int[] array, int value) {
        if (array == null) {
            Logger.warn("DataProcess ", "int array is null");
        } else if (index < 0 || index >= array.length) {
            Logger.err("DataProcess ", String.format(Locale.ENGLISH, "set int array value out of bounds.index: %d length: %d", Integer.valueOf(index), Integer.valueOf(array.length)));
        } else {
            array[index] = value;
        }
    }

    public static <T> T getArrayValue(int indexX, int indexY, T[][] array, T defaultValue) {
        if (array != null) {
            // The row index is checked before it is used to read a row length. A bad column is
            // reported only when the row index is valid, and a bad row index falls to the next
            // branch.
            if (indexX >= 0 && indexX < array.length && (indexY < 0 || indexY >= array[indexX].length)) {
                Logger.err("DataProcess ",
                        "get 2d T array value index out of bounds." + "indexY:" + indexY + "length=" + array[indexX].length + " defaultValue:" + defaultValue);
                return defaultValue;
            } else if (indexX < 0 || indexX >= array.length) {
                Logger.err("DataProcess ",
                        "get 2d T array value index out of bounds." + "indexX:" + indexX + "length=" + array.length + " defaultValue:" + defaultValue);
                return defaultValue;
            } else {
                return array[indexX][indexY];
            }
        }
        Logger.warn("DataProcess ", "2d T array is null.get defaultValue:" + defaultValue);
        return defaultValue;
    }

    public static String getNumbers(String str) {
        if (str == null) {
            return null;
        }
        // Returns the first match of the shared digit pattern, or null when the input is null or
        // nothing matches.
        Matcher matcher = PatternUtil.DIGIT_PATTERN.matcher(str);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    public static boolean isValidCoordinatePosition(int[] position) {
        // True only when indexes 0 and 1 can be read.
        return (position != null) && (position.length >= 2);
    }

    public static int getMiddleNum(int value, int min, int max) {
        // Clamps into min..max; 15 with 0 and 10 gives 10. When min exceeds max the result is
        // always max.
        return Math.min(Math.max(min, value), max);
    }

    public static int getMaxValue(int first, int second) {
        return first > second ? first : second;
    }

    public static long getMaxValue(long first, long second) {
        return first > second ? first : second;
    }

    public static int getMinValue(int first, int second) {
        return first < second ? first : second;
    }

    public static long getMinValue(long first, long second) {
        return first < second ? first : second;
    }

    public static float getPercent(int percent) {
        // 25 gives 0.25.
        return ((float) percent) / 100.0f;
    }

    public static float squaredHypot(float x, float y) {
        // Squared length of the vector, with no square root; 3 and 4 give 25.
        return (x * x) + (y * y);
    }
}
