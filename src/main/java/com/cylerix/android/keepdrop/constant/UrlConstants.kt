/*
 * Holds link prefixes for sharing, QR code, Bluetooth and PC connections, plus a PC port number.
 * QRCODE_START writes out URL_START, URL_FLAG and "&" as one literal, so editing either piece
 * leaves it unchanged.
 */
package com.cylerix.android.keepdrop.constant

class UrlConstants {

    companion object {
        // 分享链接
        const val URL_START = "http://share.app.example?"
        // 拆分拼接约定符号
        const val URL_FLAG = "flag=8#EF!"
        // 二维码链接
        const val QRCODE_START = "http://share.app.example?flag=8#EF!&"
        // 蓝牙链接
        const val BLUETOOTH_FLAG = "http://share.app.example?"

        //Pc链接
        const val PC_CONNECT_FLAG = "https://share.app.example/?"

        /**
         * A different number from HTTP_SERVER_PC_PORT in SocketContants.
         */
        const val PC_PORT = 2222
    }
}
