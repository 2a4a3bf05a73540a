/*
 * Carries a trash size and whether it came from the trash list. The one-argument constructor
 * leaves that flag false, and neither field changes after construction.
 */
package com.cylerix.android.keepdrop.clean;

/**
 * Trash's size emit
 */

public class TrashSizeCommand {

    private long size;
    private boolean isFromTrashList = false;

    public TrashSizeCommand(long size) {
        this.size = size;
    }

    public TrashSizeCommand(long size, boolean isFromTrashList) {
        this.size = size;
        this.isFromTrashList = isFromTrashList;
    }

    public long getSize() {
        return size;
    }

    public boolean isFromTrashList() {
        return isFromTrashList;
    }
}
