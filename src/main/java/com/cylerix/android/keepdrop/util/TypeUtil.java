/*
 * Small conversion helpers that turn boxed or text values into primitives, each with a fixed
 * fallback in place of an exception, plus comparisons and bit-mask tests on longs.
 */
package com.cylerix.android.keepdrop.util;

import java.io.UnsupportedEncodingException;

public class TypeUtil {

    public static int[] getIntArray(Integer[] integers) {
        final int integersLength = integers.length;
        final int[] inters = new int[integersLength];
        for (int i = 0; i < integersLength; i++) {
            // Each element is unboxed, so a null entry throws NullPointerException.
            inters[i] = integers[i];
        }
        return inters;
    }

    public static int parseInt(Object text) {
        // -1 is the fallback for any parse failure, including null, which String.valueOf turns
        // into "null"; it cannot be told apart from a real "-1".
        int value = -1;
        try {
            String textStr = String.valueOf(text);
            value = Integer.valueOf(textStr);
        } catch (Exception e) {

        }
        return value;
    }

    public static float parseFloat(Object text) {
        // Unlike parseInt and parseLong, a failed parse here gives 0, not -1.
        float value = 0;
        try {
            String textStr = String.valueOf(text);
            value = Float.valueOf(textStr);
        } catch (Exception e) {

        }
        return value;
    }


    public static long parseLong(Object text) {
        long value = -1;
        try {
            String textStr = String.valueOf(text);
            value = Long.valueOf(textStr);
        } catch (Exception e) {

        }
        return value;
    }

    public static String parseString(byte[] text, String defVal) {
        // Null input returns null, not defVal; defVal is returned only when the charset name is
        // rejected.
        if (text == null) {
            return null;
        }

        try {
            return new String(text, "Utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        return defVal;
    }

    public static int getInt(Integer num) {
        if (num == null) {
            return 0;
        }
        return num;
    }

    public static boolean isBool(Boolean b) {
        if (b == null) {
            return false;
        }
        return b;
    }

    public static int compare(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * index is a mask, not a bit position: data 0b0110 with index 0b0100 gives true.
     */
    public static boolean isBitEnabled(long data, long index) {
        return (data & index) != 0;
    }

    /**
     * Sets or clears every bit of the mask index: data 0b0001 with index 0b0100 and val true gives
     * 0b0101.
     */
    public static long setBitVal(long data, long index, boolean val) {
        if (val) {
            data |= (index);
        } else {
            data &= ~(index);
        }
        return data;
    }
}
