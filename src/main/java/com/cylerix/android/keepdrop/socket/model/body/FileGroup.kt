/*
 * Holds a list of file entries under one group type code, which defaults to 6.
 */
package com.cylerix.android.keepdrop.socket.model.body

class FileGroup {
    var type = 6
    var files = arrayListOf<FileGroupFile>()
}
