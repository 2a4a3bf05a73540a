/*
 * Wraps a hot-apps reply as a list of ApkModel entries, null until set.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.util.List;

public class HotAppsModel {
    private List<ApkModel> items;

    public void setItems(List<ApkModel> items) {
        this.items = items;
    }

    public List<ApkModel> getItems() {
        return items;
    }
}
