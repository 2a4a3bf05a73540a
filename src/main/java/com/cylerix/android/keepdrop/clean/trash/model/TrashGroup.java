package com.cylerix.android.keepdrop.clean.trash.model;

import java.util.List;

/**
 * One group of the expandable clean lists (cache, residual, ad, apk, RAM, thumbnails, large
 * files). type: 1 cache, 2 residual, 3 ad, 4 apk, 5 RAM, 7 thumbnails, 11 ad slot; the large-file
 * screen uses its file type. status: 0 none, 1 part, 2 all of the children selected. A new group
 * is fully selected, as a scan result starts out; screens that start empty set status 0.
 */
public class TrashGroup {
    public List<TrashChild> childList;
    public String name;
    public long totalSize;
    /**
     * Size of the selected part, used while status is 1.
     */
    public long chooseSize;
    public boolean isExpand;
    public int type;
    private int nameResId;
    private int iconResId;
    private int status = 2;
    /**
     * State of the group's own check box; the status is moved by the presenters.
     */
    private boolean checked;

    public List<TrashChild> getChildList() {
        return childList;
    }

    public void setChildList(List<TrashChild> childList) {
        this.childList = childList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void remTotalSize(long size) {
        totalSize -= size;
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

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
