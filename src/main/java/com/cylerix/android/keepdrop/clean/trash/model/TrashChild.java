package com.cylerix.android.keepdrop.clean.trash.model;

import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;

import java.util.List;

/**
 * One entry of a TrashGroup. trashType: 0 system cache, 1 app cache, 2 residual, 3/31/32 ad, log
 * and invalid files, 4 apk, 5 RAM, 7 thumbnails; the large-file screen uses its file type. status
 * is 0, 1 or 2 like the group's and is set apart from the select flag; a new entry counts as fully
 * selected (2).
 */
public class TrashChild {
    public String name;
    public String path;
    public int trashType;
    public boolean isSelect;
    /**
     * Encoded icon image, loaded with Glide from the bytes.
     */
    public byte[] icon;
    private long size;
    private long chooseSize;
    private String packageName;
    private int status = 2;
    private boolean expand;
    private ApkInfo apkInfo;
    /**
     * Per-folder rows shown under an app cache entry; null when the entry has none.
     */
    private List<TrasjChildDetails> details;
    /**
     * Every path cleaned with this entry (app cache folders, ad files).
     */
    private List<String> fileList;

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTrashType() {
        return trashType;
    }

    public void setTrashType(int trashType) {
        this.trashType = trashType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getChooseSize() {
        return chooseSize;
    }

    public void setChooseSize(long chooseSize) {
        this.chooseSize = chooseSize;
    }

    public void addChooseSize(long size) {
        chooseSize += size;
    }

    public void remChooseSize(long size) {
        chooseSize -= size;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public List<TrasjChildDetails> getDetails() {
        return details;
    }

    public void setDetails(List<TrasjChildDetails> details) {
        this.details = details;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }
}
