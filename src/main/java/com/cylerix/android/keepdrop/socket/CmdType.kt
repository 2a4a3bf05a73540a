/*
 * Integer command codes carried in the "cmd_type" field of a packet head. OnSocketCallBack passes
 * TYPE_BODY packets whole to onReceiveFileData and parses every other code into SocketHeadCommon.
 * Most requests pair with an _ACK code one higher, such as 1 and 2 or 11 and 12.
 */
package com.cylerix.android.keepdrop.socket

class CmdType {
    companion object{
        const val TYPE_SYNC = 1
        const val TYPE_SYNC_ACK = 2
        /**
         * Compared against the parsed head map in OnSocketCallBack.onReceive.
         */
        const val TYPE_BODY = 3
        const val TYPE_FIN = 4
        const val TYPE_USER = 5
        const val TYPE_USER_ACK = 6
        const val TYPE_AVATAR = 7
        const val TYPE_AVATAR_ACK = 8
        const val TYPE_AUTH = 9
        const val TYPE_AUTH_ACK = 10
        const val TYPE_SHARE = 11
        const val TYPE_SHARE_ACK = 12
        const val TYPE_TRANSFER = 13
        const val TYPE_TRANSFER_ACK = 14
        const val TYPE_TRANSFER_END = 15
        const val TYPE_TRANSFER_END_ACK = 16
        const val TYPE_GET_SHARE_FILE = 17
        const val TYPE_GET_SHARE_ACK = 18
        const val TYPE_SEND_THUMB = 19
        const val TYPE_TRANSFER_GROUP_INFO = 20
        const val TYPE_EXIT_TRANFSER_GROUP = 21
        const val TYPE_FILE_CANCEL = 22
        const val TYPE_SILENCE_GET_INFO = 23
        const val TYPE_SILENCE_GET_INFO_ACK = 24
        const val TYPE_MSG = 25
        const val TYPE_ERROR = -1
    }
}
