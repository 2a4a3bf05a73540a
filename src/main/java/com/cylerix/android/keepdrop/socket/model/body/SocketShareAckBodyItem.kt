/*
 * Describes one shared file and keeps its local file and thumbnail paths in transient fields.
 */
package com.cylerix.android.keepdrop.socket.model.body

/**
 * files'item
 **/
class SocketShareAckBodyItem {
    var duration: Long = 0
    var fileSize: Long = 0
    var fileId = ""
    var fileType: Int = 1
    var ext: String = ""
    var fileName: String = ""
    var fileMd5 = ""
    var thumbFileId = ""
    /**
     * filePath has no backing field, so its value is stored only here; serializers that skip
     * transient fields leave out both paths.
     */
    @Transient private var _filePath = ""
    var filePath: String
        get() = _filePath
        set(value) {
            _filePath=value
        }
    @Transient private var _thumbFilePath = ""
    var thumbFilePath: String
        get() = _thumbFilePath
        set(value) {
            _thumbFilePath=value
        }

}
