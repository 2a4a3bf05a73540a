package com.cylerix.android.keepdrop.constant

import android.os.Environment
import com.cylerix.android.keepdrop.BuildConfig

object Constants {
    /**
     * Built-in avatar keys stored under "head_portrait_image"; HEADIMAGES[i] is R.drawable.head_portrait_(i+1).
     */
    @JvmField
    val HEADIMAGES = arrayOf(
        SpConstants.DEFAULT_HEAD_PORTRAIT_IMAGE, "headImageTwo", "headImageThree", "headImageFour", "headImageFive",
        "headImageSix", "headImageSeven", "headImageEight", "headImageNine", "headImageTen"
    )

    /**
     * Shown and sent as the user name until the user sets one.
     */
    @JvmField
    val DEFAULT_NAME = SpConstants.DEFAULT_NAME

    /**
     * External storage root, without a trailing "/".
     */
    @JvmField
    val SD_PATH: String = Environment.getExternalStorageDirectory().path

    /**
     * Root of the full-storage APK scan.
     */
    @JvmField
    val EXTERNAL_SYSTEM_TRASH_PATH = SD_PATH

    /**
     * Statistics game id of the selected language; LocalManageUtil replaces it when the language is read.
     */
    @JvmField
    var IGG_GAME_ID: String = BuildConfig.GAME_ID_EN
}
