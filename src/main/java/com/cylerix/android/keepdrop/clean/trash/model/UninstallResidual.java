/*
 * Trash over one caller-supplied file list, with a running total that setFileList recomputes and
 * remove reduces.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.clean.model.BaseTrash;
import com.cylerix.android.keepdrop.clean.model.TrashFile;

import java.util.Iterator;
import java.util.List;

public class UninstallResidual extends BaseTrash {
    private List<TrashFile> fileList;
    private long totalSize;

    @Override
    public List<TrashFile> getFileList() {
        // Returns the live list, or null if none was ever set.
        return fileList;
    }

    /**
     * Keeps the caller's list itself and sums its sizes again, e.g. files of 10 and 20 give 30; a
     * null list gives 0.
     */
    public void setFileList(List<TrashFile> list) {
        fileList = list;

        totalSize = 0;
        if (fileList != null) {
            for (TrashFile file : fileList) {
                totalSize += file.size;
            }
        }
    }

    @Override
    public void remove(List<String> pathList) {
        if (fileList == null || fileList.isEmpty() ||
                pathList == null || pathList.isEmpty()) {
            return;
        }

        // Each path removes at most its first matching file and subtracts that file's size.
        for (String path : pathList) {
            for (Iterator<TrashFile> iterator = fileList.iterator(); iterator.hasNext(); ) {
                TrashFile file = iterator.next();
                if (TextUtils.equals(path, file.path)) {
                    totalSize -= file.size;
                    iterator.remove();
                    break;
                }
            }
        }
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public void cleanAll() {
        super.cleanAll();

        totalSize = 0;
        if (fileList != null) {
            // This clears the list passed to setFileList, so the caller's list is emptied too.
            fileList.clear();
            fileList = null;
        }
    }
}
