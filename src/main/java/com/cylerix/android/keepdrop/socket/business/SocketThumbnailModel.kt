/*
 * Carries one thumbnail's file path and id between sender, receive handler and listeners; both
 * start empty.
 */
package com.cylerix.android.keepdrop.socket.business

class SocketThumbnailModel {
    //缩略图的文件地址
    var thumbnailPath = ""

    //附件的id
    var thumbFileId = ""

    override fun toString(): String {
        return "SocketThumbnailModel(thumbnailPath='$thumbnailPath', thumbFileId='$thumbFileId')"
    }


}
