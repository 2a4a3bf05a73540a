/*
 * Carries the path of one large file, given at construction.
 */
package com.cylerix.android.keepdrop.clean;

public class LargeFileRemoveCommand {

    public LargeFileRemoveCommand(String largeFileItem) {
        this.path = largeFileItem;
    }

    public String path;
}
