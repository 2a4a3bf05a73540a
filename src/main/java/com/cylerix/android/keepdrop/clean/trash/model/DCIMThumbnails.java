/*
 * Trash holding at most one thumbnail file, exposed as a one-element list, matched by path for
 * removal and cleared by cleanAll.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.clean.model.BaseTrash;
import com.cylerix.android.keepdrop.clean.model.TrashFile;

import java.util.ArrayList;
import java.util.List;

public class DCIMThumbnails extends BaseTrash {
    private TrashFile trashFile;

    public void setFile(TrashFile trashFile) {
        this.trashFile = trashFile;
    }

    public TrashFile getFile() {
        return trashFile;
    }

    @Override
    public List<TrashFile> getFileList() {
        // Returns null when no file is set; otherwise a new list on each call.
        if (trashFile == null) {
            return null;
        }

        List<TrashFile> result = new ArrayList<>();
        result.add(trashFile);
        return result;
    }

    @Override
    public void remove(List<String> pathList) {
        if (trashFile == null || pathList == null || pathList.isEmpty()) {
            return;
        }

        // Any matching path clears the file; the remaining paths are not examined.
        for (String path : pathList) {
            if (TextUtils.equals(path, trashFile.path)) {
                trashFile = null;
                return;
            }
        }
    }

    @Override
    public long getTotalSize() {
        // A file that is unset or removed counts as 0.
        return trashFile != null ? trashFile.size : 0;
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        trashFile = null;
    }
}
