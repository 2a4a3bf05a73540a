/*
 * Holds one APK entry as mutable properties that start empty, zero or false and are filled in
 * after construction.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

import com.chad.library.adapter.base.entity.MultiItemEntity

class FluterApkInfoItem : MultiItemEntity {
    /**
     * Every instance reports type 1 to the multi-type adapter.
     */
    override fun getItemType(): Int {
        return 1
    }
    var appName: String = ""

    var sizeStr: String  = ""

    var thumbPath: String = ""

    var path: String = ""

    var size: Long = 0

    var modifyTime: Long = 0

    var isInstall: Boolean = false

    var packageName: String = ""

    var firstInstallTime: Long = 0

    override fun toString(): String {
        return "FluterApkInfoItem(appName='$appName', sizeStr='$sizeStr', path='$path', packageName='$packageName', size=$size)"
    }
}
