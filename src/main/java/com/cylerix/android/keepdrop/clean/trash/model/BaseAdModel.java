/*
 * Holds one ad entry's files with a running total size that add, remove and countTotalSize adjust
 * in place instead of recomputing.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.clean.model.TrashFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseAdModel {
    protected String name;
    protected int type;
    private long totalSize;
    private List<TrashFile> fileList;

    public void add(TrashFile trashFile) {
        if (trashFile == null) {
            return;
        }

        if (fileList == null) {
            fileList = new ArrayList<>();
        }

        fileList.add(trashFile);
        totalSize += trashFile.size;
    }

    public void remove(String path) {
        if (fileList == null) {
            return;
        }

        // Drops only the first file whose path matches and subtracts its size, e.g. files of 40
        // and 60 total 100, and removing the 40 leaves 60.
        for (Iterator<TrashFile> iterator = fileList.iterator(); iterator.hasNext(); ) {
            TrashFile file = iterator.next();
            if (TextUtils.equals(path, file.path)) {
                totalSize -= file.size;
                iterator.remove();
                return;
            }
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Adds an amount with no file behind it, so the total can exceed the sum of the listed files.
     */
    public void countTotalSize(long totalSize) {
        this.totalSize += totalSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Creates the list on demand and returns it live; changes made through it bypass totalSize.
     */
    public List<TrashFile> getFileList() {
        if (fileList == null) {
            fileList = new ArrayList<>();
        }

        return fileList;
    }
}
