/*
 * Holds one found file's path and size, plus parsed APK details, and orders beans by size,
 * smallest first.
 */
package com.cylerix.android.keepdrop.clean.file.model;

public class LargeFileBean implements Comparable<LargeFileBean> {
    public long size;
    public String path;
    public ApkInfo apkInfo;

    @Override
    public int compareTo(LargeFileBean bean) {
        return size < bean.size ? -1 : (size > bean.size) ? 1 : 0;
    }
}
