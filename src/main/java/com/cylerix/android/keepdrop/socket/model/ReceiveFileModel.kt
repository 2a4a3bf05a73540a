/*
 * Mutable holder for an incoming transfer: sender id and name, total size, and file entries.
 */
package com.cylerix.android.keepdrop.socket.model

class ReceiveFileModel() {
    var fromDeviceId : String = ""

    var fromName : String  = ""

    var fileSize : Long  = 0

    var fileList : ArrayList<ReceiveFileModelFile> = ArrayList()

    var fileCount : Int  = 0
}
