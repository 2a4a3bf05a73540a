/*
 * Command-8 header carrying an avatar file id and a default avatar image name.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketAvatarAckHeader: SocketHeadBase() {
    var cmdType =
        8
    var avatarFileId: String = ""
    var defaultAvatarImgName: String = ""
}
