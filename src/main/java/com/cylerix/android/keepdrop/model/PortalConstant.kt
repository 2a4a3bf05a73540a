/*
 * Table of numeric and string codes for list item types, file states, report categories and keys,
 * held in one companion object so each is used as PortalConstant.NAME.
 */
package com.cylerix.android.keepdrop.model

/**
 * Portal 常量定义
 */

open class PortalConstant {

    /**
     * const val values are compile-time constants, so they can serve as when branches and
     * annotation arguments.
     */
    companion object {
        // 传输记录列表 item type
        const val HISTORY_LIST_ITEM_TYPE_DATA = 1
        /**
         * PortalContentModel.getItemType returns this value for its rows.
         */
        const val HISTORY_LIST_ITEM_TYPE_CONTENT = 2
        const val HISTORY_LIST_ITEM_TYPE_WELCOME = 3
        const val HISTORY_LIST_ITEM_TYPE_HELP = 4

        // recommend type
        const val RECOMMEND_TYPE_SILENCE = 0
        const val RECOMMEND_TYPE_VIDEO = 1
        const val RECOMMEND_TYPE_GAME = 2

        // 传输记录列表 content type
        const val LIST_ITEM_TYPE_IN_OUT = 1
        const val LIST_ITEM_TYPE_CONTENT = 2

        // 传输记录列表 in out 的状态
        const val LIST_ITEM_ONLINE = 1
        const val LIST_ITEM_OFFLINE = 2

        // 传输记录列表中 content 状态
        const val LIST_ITEM_NOT_INPUT = 1
        const val LIST_ITEM_HAS_INPUT = 2

        // 文件状态标识
        const val FILE_STATUS_WAIT = 1
        const val FILE_STATUS_FINISH = 2
        const val FILE_STATUS_CANCLE = 3
        const val FILE_STATUS_ERROR = 4

        // 传输列表的分类标识
        const val CONTENT_LIST_ITEM_TYPE_APP = 1
        const val CONTENT_LIST_ITEM_TYPE_IMAGE = 2
        const val CONTENT_LIST_ITEM_TYPE_VIDEO = 3
        const val CONTENT_LIST_ITEM_TYPE_AUDIO = 4
        const val CONTENT_LIST_ITEM_TYPE_CONTACT = 5
        const val CONTENT_LIST_ITEM_TYPE_FILE = 6
        const val CONTENT_LIST_ITEM_TYPE_THUMB = 7
        const val CONTENT_LIST_ITEM_TYPE_DOWNLOAD = 8
        const val CONTENT_LIST_ITEM_TYPE_TXT = 9               // 文本消息

        // 下面是报表内容标识
        // 1-app，2-apk，3-视频，4-图片，5-录音，6-文档，7-压缩包，8-电子书，9-通讯录，10-其他文件
        const val REPORT_APP = 1
        const val REPORT_APK = 2
        const val REPORT_VIDEO = 3
        const val REPORT_PHOTO = 4
        const val REPORT_AUDIO = 5
        const val REPORT_DOC = 6
        const val REPORT_RAR = 7
        const val REPORT_EBOOK = 8
        const val REPORT_CONTACT = 9
        const val REPORT_OTHER = 10

        // 下面是上报选择 ACC
        const val REPORT_CHOOSE_ACC = "ACC"
        const val REPORT_ACCOLD = "ACCOLD"
        const val REPORT_ACCNEW = "ACCNEW"

        // 下面是上报选择 SRC 参数
        const val REPORT_CHOOSE_SRC = "SRC"
        const val REPORT_CHOOSE_PRTSRC = "PRTSRC"

        // 下面是上报 JGP 参数
        const val REPORT_CHOOSE_JGPPRT = "JGPPRT"
        const val REPORT_JGP = "JGP"

        // SND
        const val REPORT_CHOOSE_SND = "SND"
        /**
         * Same string as REPORT_CHOOSE_SND, so the two compare equal.
         */
        const val REPORT_SND = "SND"

        // CGP
        const val REPORT_CHOOSE_CGPPRT = "CGPPRT"
        const val REPORT_CGP = "CGP"

        // RCV
        const val REPORT_CHOOSE_RCVPRT = "RCVPRT"
        const val REPORT_RCV = "RCV"

        // SNDPRT
        const val REPORT_CHOOSE_SNDPRT = "SNDPRT"

        // 下面是二维码相关信息
        const val CODE_IP = "ip"
        const val CODE_PC_CID = "cid"
        const val CODE_PORT = "port"
        const val CODE_PASS = "pass"
        const val CODE_NAME = "name"
        const val CODE_UUID = "uuid"
        const val CODE_WIFI = "wifi"
        const val CODE_OS = "os"
    }
}
