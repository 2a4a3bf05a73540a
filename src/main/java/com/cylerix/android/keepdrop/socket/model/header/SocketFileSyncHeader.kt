/*
 * Command-1 header that describes one file by its id, type, name, size and MD5 string.
 */
package com.cylerix.android.keepdrop.socket.model.header

import com.cylerix.android.keepdrop.model.PortalConstant

class SocketFileSyncHeader : SocketHeadBase() {
    var fileId = ""
    var fileType = PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE
    var fileName = ""
    var fileSize = 0L
    var cmdType =
        1
    var fileMD5 = ""
}
