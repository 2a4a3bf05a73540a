/*
 * Pairs a numeric value with a unit suffix; VALUE_UNKNOWN, -1, marks a value that is not known.
 * The size field is separate and is only set by callers.
 */
package com.cylerix.android.keepdrop.clean.model;

public class StorageSize {
    public static final double VALUE_UNKNOWN = -1;
    public long size;
    public double value;
    public String suffix;

    public StorageSize(double value, String suffix) {
        this.value = value;
        this.suffix = suffix;
    }

    public StorageSize() {
    }
}
