package com.cylerix.android.keepdrop.clean.model;

import android.text.TextUtils;

/**
 * One junk file or folder of a trash scan. path and size are read and written directly by the
 * trash models. Two entries are equal when they point to the same path.
 */
public class TrashFile {
    public String path;
    public long size;
    private String mimeType;

    public TrashFile() {
    }

    /**
     * From a MediaStore files row: its _ID, TITLE and DATA columns. Only DATA, the path, is kept.
     */
    public TrashFile(int id, String title, String data) {
        this.path = data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TrashFile && TextUtils.equals(path, ((TrashFile) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
