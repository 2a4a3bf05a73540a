/*
 * Holds an APK scan result: the found APK list and a total size, which the presenter lowers as
 * files are deleted.
 */
package com.cylerix.android.keepdrop.clean.app;

import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;

import java.util.List;

public class ApkTrash {

    private long size;
    private List<ApkInfo> fileList;

    public List<ApkInfo> getFileList() {
        return fileList;
    }

    public void setFileList(List<ApkInfo> fileList) {
        this.fileList = fileList;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
