/*
 * A plain holder: a scan fills it through setters and screens read it through getters, with no
 * checks on any value. Identity rests on path alone, so in hash sets and maps a second entry for
 * the same file matches or replaces the first, whatever its other fields hold.
 */
package com.cylerix.android.keepdrop.clean.file.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * One .apk file found on storage, with what its package says about itself. Two entries are equal
 * when they point to the same path.
 */
public class ApkInfo {
    private String path;
    private String fileName;
    private String mimeType;
    private long size;
    private long lastModified;
    private String pkgName;
    private String appName;
    private String appVersionName;
    /**
     * Not part of equality or of toString.
     */
    private Drawable icon;
    /**
     * Whether the package is installed on this device.
     */
    private boolean installed;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals counts two null paths as equal, so two entries that both lack a path
        // are equal.
        return this == o || o instanceof ApkInfo && TextUtils.equals(path, ((ApkInfo) o).path);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal paths give equal hashes, and a null path gives 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        // Lists every field except the icon.
        return "ApkInfo{path=" + path + ", fileName=" + fileName + ", mimeType=" + mimeType + ", size=" + size
                + ", lastModified=" + lastModified + ", pkgName=" + pkgName + ", appName=" + appName
                + ", appVersionName=" + appVersionName + ", installed=" + installed + '}';
    }
}
