package com.huawei.android.launcher.common.utils;

/**
 * MathUtil provides some simple math utils.
 * For example, calculating the numerical relationship between two numbers.
 *
 */
public final class MathUtils {
    /**
     * Ensure that the variable between min and max.
     *
     * <p>Example 1:</p>
     * <pre>{@code MathUtils.ensureBetween(3, 2, 4) => 3
     * MathUtils.ensureBetween(3, 4, 2) => 3
     * }</pre>
     *
     * <p>Example 2:</p>
     * <pre>{@code
     * int alpha = ...;
     * int min = ...;
     * int max = ...;
     * alpha = ensureBetween(alpha, min, max)
     * }</pre>
     *
     * @param value Input number
     * @param min Minimum value
     * @param max Maximum value
     * @return The value between the minimum and maximum range
     */
    public static int ensureBetween(int value, int min, int max) {
        // Swapped bounds are accepted: ensureBetween(5, 4, 2) treats 2 as min and 4 as max and
        // returns 4.
        return min > max ? ensureBetweenUnchecked(value, max, min) : ensureBetweenUnchecked(value, min, max);
    }

    private static int ensureBetweenUnchecked(int value, int min, int max) {
        // Equal min and max always return that value.
        return value > max ? max : value < min ? min : value;
    }

    /**
     * Returns half of input.
     *
     * @param value float
     * @return value / 2
     */
    public static float half(float value) {
        // Float division, so half(3) is 1.5.
        return value / 2;
    }

    /**
     * Returns doubles value of input.
     *
     * @param value float
     * @return value * 2
     */
    public static float doubles(float value) {
        return value * 2;
    }
}
