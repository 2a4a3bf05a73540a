/*
 * Base for trash groups: subclasses supply a total size, a file list and removal by path. cleanAll
 * deletes every listed file whose path is non-empty.
 */
package com.cylerix.android.keepdrop.clean.model;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.util.FileUtils;

import java.util.List;

public abstract class BaseTrash {

    public abstract long getTotalSize();

    public abstract List<TrashFile> getFileList();

    public void cleanAll() {
        List<TrashFile> files = getFileList();
        if (files == null || files.isEmpty()) {
            return;
        }

        for (TrashFile file : files) {
            // Entries with a null or empty path are skipped, so no delete is attempted for them.
            if (TextUtils.isEmpty(file.path)) {
                continue;
            }
            FileUtils.deleteFile(file.path);
        }
    }

    public abstract void remove(List<String> paths);

}
