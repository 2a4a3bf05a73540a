/*
 * Gson record pairing a package name with its total foreground time.
 */
package com.cylerix.android.keepdrop.clean.model;

import com.google.gson.annotations.SerializedName;

public class AppModel {
    @SerializedName("packageName")
    public String mPackageName;
    @SerializedName("totalTime")
    public long mTotalTimeInForeground;
}
