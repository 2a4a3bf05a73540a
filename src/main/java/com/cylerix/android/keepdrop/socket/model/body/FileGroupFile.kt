/*
 * Describes one file inside a FileGroup; assigning fileName also derives ext from it.
 */
package com.cylerix.android.keepdrop.socket.model.body

/**
 * fileGroup里面的file
 **/
class FileGroupFile {
    var duration: Long = 0
    var fileSize: Long = 0
    var fileId = ""
    var fileType: Int = 6
    var ext: String = ""
    var fileName: String = ""
        set(value) {
            field = value
            // The text after the last dot becomes ext, so "a.tar.gz" gives "gz" and ".bashrc"
            // gives "bashrc"; a name with no dot leaves the previous ext unchanged.
            val fileNames = value.split(".")
            if(fileNames.size > 1){
                ext = fileNames[fileNames.size - 1]
            }
        }
    var fileMd5 = ""
    var thumbFileId = ""

}
