/*
 * Add entry in an upload list; it reports item type 0.
 */
package com.cylerix.android.keepdrop.account

class AddItem : UploadItem() {
    override fun getItemType(): Int {
        return 0
    }
}
