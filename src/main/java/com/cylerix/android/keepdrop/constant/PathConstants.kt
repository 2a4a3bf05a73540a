/*
 * Builds the storage paths the app writes to under the external storage root. Most of them hang
 * off SD_PATH_SHARE, so moving that one value moves every folder derived from it.
 */
package com.cylerix.android.keepdrop.constant

import android.os.Environment

class PathConstants {

    /**
     * These are plain vals, not consts, because they call Environment at runtime; each is computed
     * once when the companion object first loads and keeps that value afterwards.
     */
    companion object {
        // sd卡分享目录
        val SD_PATH_SHARE = Environment.getExternalStorageDirectory().path + "/KeepShare"
        // sd卡下载目录
        val PATH_DOWNLOAD = Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_DOWNLOADS
        // socket日志目录
        val SOCKET_LOG_PAGH = SD_PATH_SHARE + "/logs"
        // socket文件接收目录
        val SOCKET_RECEIVE_PATH = "$SD_PATH_SHARE/receive/"
        // socket缩略图接收目录
        val SOCKET_RECEIVE_THUMB_PATH = "$SD_PATH_SHARE/.receive_thumb/"
        // 图片保存目录
        val SAVE_IMAGES_PATH = "$SD_PATH_SHARE/images/"
        // 分享的缩略图目录
        val SAVE_SHARE_THUMB_PATH = "$SD_PATH_SHARE/.share_thumb/"
        // 联系人保存目录
        val SAVE_CONTACT_PATH = "$SD_PATH_SHARE/contacts/"
        // 接收的SILENCE目录
        val SAVE_SILENCE_PATH = "$SD_PATH_SHARE/silence/"
        // Silence图片目录
        val SAVE_SILENCE_PIC = "$SD_PATH_SHARE/.silence_pic/"
        // 游戏图标目录
        val SAVE_GMAE_ICON_IMAGES_PATH = "$SD_PATH_SHARE/.game_images/"
        // 接收的apk目录
        val SAVE_APK = "$SD_PATH_SHARE/apk/"
        // 接收pc的目录
        val SOCKET_PC_RECEIVE_PATH = "$SD_PATH_SHARE/pc_receive/"
    }
}
