/*
 * Preset ad-trash group that sets a fixed display name and type code 3.
 */
package com.cylerix.android.keepdrop.clean.model;

import com.cylerix.android.keepdrop.clean.trash.model.BaseAdModel;

public class AdTrash extends BaseAdModel {
    public AdTrash() {
        name = "广告垃圾";
        type = 3;
    }
}
