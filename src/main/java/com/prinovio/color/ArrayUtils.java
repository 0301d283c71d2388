package com.prinovio.color;

import java.util.Arrays;

/**
 * Appends to arrays that are partly filled, growing them when full.
 */
final class ArrayUtils {

    /** Sets array[currentSize] to element, in a larger copy when the array is full. */
    public static int[] append(int[] array, int currentSize, int element) {
        if (currentSize >= array.length) {
            array = Arrays.copyOf(array, (currentSize + 1) * 2);
        }
        array[currentSize] = element;
        return array;
    }

    /** Sets array[currentSize] to element, in a larger copy when the array is full. */
    public static <T> T[] append(T[] array, int currentSize, T element) {
        if (currentSize >= array.length) {
            array = Arrays.copyOf(array, (currentSize + 1) * 2);
        }
        array[currentSize] = element;
        return array;
    }
}
