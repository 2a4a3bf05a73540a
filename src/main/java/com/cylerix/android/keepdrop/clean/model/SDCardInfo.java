/*
 * Holder for storage total, free and used figures, all set by callers.
 */
package com.cylerix.android.keepdrop.clean.model;

public class SDCardInfo {
    public long total;
    public long free;
    public long used;
}
