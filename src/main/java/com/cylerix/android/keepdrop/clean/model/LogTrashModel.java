/*
 * Preset log-trash group that sets a fixed display name and type code 31.
 */
package com.cylerix.android.keepdrop.clean.model;

import com.cylerix.android.keepdrop.clean.trash.model.BaseAdModel;

public class LogTrashModel extends BaseAdModel {
    public LogTrashModel() {
        name = "日志垃圾";
        type = 31;
    }
}
