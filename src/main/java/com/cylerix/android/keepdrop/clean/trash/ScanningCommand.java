/*
 * Carries a single path string, set at construction and read through getPath.
 */
package com.cylerix.android.keepdrop.clean.trash;

public class ScanningCommand {
    String path;
    public ScanningCommand(String path) {
        this.path=path;
    }
    public String getPath() {
        return path;
    }
}
