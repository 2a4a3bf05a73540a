/*
 * A mutable record with one getter and setter per field and no logic, so every value is whatever
 * the filling code last set. Which fields carry data depends on trashType; the others keep their
 * defaults.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import android.graphics.drawable.Drawable;

/**
 * One row under a cache entry: a cache folder of an app (trashType 1, with its cache type and
 * label) or one app of the system cache (trashType 0, with the app's icon).
 */
public class TrasjChildDetails {
    private String name;
    private String path;
    private String packageName;
    private long size;
    /**
     * Defaults to false, so a new row starts unselected.
     */
    private boolean select;
    /**
     * Defaults to 0, the system-cache kind, until setTrashType is called.
     */
    private int trashType;
    private String cacheType;
    private String cacheTypeName;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getTrashType() {
        return trashType;
    }

    public void setTrashType(int trashType) {
        this.trashType = trashType;
    }

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public String getCacheTypeName() {
        return cacheTypeName;
    }

    public void setCacheTypeName(String cacheTypeName) {
        this.cacheTypeName = cacheTypeName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
