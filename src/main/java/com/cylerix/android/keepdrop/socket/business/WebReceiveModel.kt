/*
 * Describes one file offered by the web side, as passed to WebTransferListener.onFileDescription.
 */
package com.cylerix.android.keepdrop.socket.business

class WebReceiveModel {
    var fileId = ""
    //发送的文件名
    var fileName = ""
    //文件的长度
    var fileSize = 0L
    //文件类型
    var fileType = 0
}
