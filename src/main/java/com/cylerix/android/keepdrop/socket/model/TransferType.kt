/*
 * Integer codes for file-transfer, phone-change and share transfers.
 */
package com.cylerix.android.keepdrop.socket.model

class TransferType {
    companion object {
        const val TRANSFER_TYPE_FILE = 1
        const val TRANSFER_TYPE_CHANGEPHONE = 2
        const val TRANSFER_TYPE_SHARE = 3
    }
}
