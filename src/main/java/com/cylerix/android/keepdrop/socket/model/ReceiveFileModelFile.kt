/*
 * Mutable description of one received file; strings default to empty and numbers to zero.
 */
package com.cylerix.android.keepdrop.socket.model

class ReceiveFileModelFile(){

    var fileId: String = ""
    var fileName: String = ""
    var fileSize: Long = 0
    var thumbFileId: String = ""
    var fileType: Int = 0
    var fileDuration: Long = 0
    var fromUuid: String = ""

}
