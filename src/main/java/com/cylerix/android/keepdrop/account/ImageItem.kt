/*
 * Upload list entry holding one file path; it reports item type 1.
 */
package com.cylerix.android.keepdrop.account

data class ImageItem(var filePath: String) : UploadItem() {
    override fun getItemType(): Int {
        return 1
    }
}
