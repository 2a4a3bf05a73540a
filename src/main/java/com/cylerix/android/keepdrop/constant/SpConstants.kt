/*
 * Collects the string keys under which the app stores settings, flags and cached data, plus a few
 * default and switch values kept beside them. Saved data is found by the key string, not by the
 * constant name, so renaming a constant is harmless but changing its string leaves earlier saved
 * values unreachable. Each key string must stay distinct, or two settings would overwrite each
 * other.
 */
package com.cylerix.android.keepdrop.constant

class SpConstants {

    companion object {
        /**
         * Key strings here mix upper and lower case; string matching is case-sensitive, so each
         * must be used exactly as spelled.
         */
        const val IS_FIRST_OPEN_APP = "is_first_open_app"

        const val TIP_SHARE_FLOAT = "no_tip_share_float"//不再提示"请回到keepdrop"的悬浮窗
        const val KEY_FCM_TOKEN = "key_fcm_token"
        const val IS_FIRST_SHOW_LIKE = "is_first_show_like"
        const val IS_FIRST_SHOW_DOWNLOAD = "is_first_show_downlad"

        // gcs
        const val GCS_TOKEN = "GCS_TOKEN"
        /**
         * Paired with GCS_TOKEN, the token and its expiry time live under separate keys.
         */
        const val GCS_TOKEN_EXPIRE_TIME = "GCS_TOKEN_EXPIRE_TIME"

        //今日是否已经上报
        const val CURRENT_UPEVENT_DAY = "current_upevent_day"
        /**
         * Kept separate from CURRENT_UPEVENT_DAY, so the two daily markers are tracked
         * independently.
         */
        const val CURRENT_UPEVENT_DAY_PROPERTY = "current_upevent_day_property"

        const val CURRENT_APK_PATH = "current_apk_path"

        //安装分类相关
        const val recommend_install_post1="recommend_install_post1"
        /**
         * Five sibling keys numbered 1 to 5; nothing here builds them from an index, so a sixth
         * needs its own constant.
         */
        const val recommend_install_post2="recommend_install_post2"
        const val recommend_install_post3="recommend_install_post3"
        const val recommend_install_post4="recommend_install_post4"
        const val recommend_install_post5="recommend_install_post5"

        //系统评价开关 0(关) 1(开)
        const val rating_switch = "rating_switch"
        const val new_install_to_share_tips="new_install_to_share_tips"//新安装应用的分享提示
        //是否显示push更新红点
        const val UPDATE_IS_SHOW_RED_POINT="update_is_show_red_point"
        //我的收藏是否有红点
        const val MY_LOVE_IS_SHOW_RED_POINT="my_love_is_show_red_point"
        //我的视频收藏是否有红点
        const val MY_VEDIO_LOVE_IS_SHOW_RED_POINT="MY_VEDIO_LOVE_IS_SHOW_RED_POINT"

        //下载中心是否显示红点
        const val DOWNLOAD_CENTER_IS_SHOW_RED_POINT="download_center_is_show_red_point"

        // 最近使用的广告
        const val RECENT_AD = "RECENT_AD"
        // 最近玩过的游戏
        const val RECENT_PLAY_GAME = "RECENT_PLAY_GAME"
        // 最近播放的视频
        const val RECENT_PLAY_VEDIO = "RECENT_PLAY_VEDIO"
        // 推荐视频列表选择的分类
        const val RECOMMEND_VEDIO_CATETGORY = "RECOMMEND_VEDIO_CATETGORY"

        //用户取名
        const val USER_NAME = "user_name"

        /**
         * A value rather than a key, sitting next to USER_NAME.
         */
        const val DEFAULT_NAME = "Helen"

        //用户头像
        const val HEAD_PORTRAIT_IMAGE = "head_portrait_image"

        /**
         * Likewise a value rather than a key, paired with HEAD_PORTRAIT_IMAGE.
         */
        const val DEFAULT_HEAD_PORTRAIT_IMAGE = "headImageOne"

        //上报任务
        const val REPORT_TASKS = "REPORT_TASKS"

        /**
         * A file name, not a key.
         */
        const val APK_NAME = "KeepDrop.apk"

        //首次传输成功
        const val FIRST_TIME_TRANSFER_SUCCESS_BOOL = "first_time_transfer_success_bool"

        //是否显示二维码传输
        const val SHOW_QRCODE_CONNECT="show_qrcode_connect"

        //是否显示PC连接
        const val SHOW_PC_CONNECT="show_pc_connect"

        const val COMMON_DEV_PATH="common_dev_path"
        // 0:趋势
        // 20:游戏
        const val CATEGORY_ID_TREND = "0"
        /**
         * Category IDs are strings, so they must be compared with text such as "20", not the
         * number 20.
         */
        const val CATEGORY_ID_GAME = "20"

        const val TRANSFER_ID = "TRANSFER_ID"

        const val CONNECT_BEFORE_AGREE = "connect_before_agree"


        /**
         * This key string ends in a suffix naming the stored form (hash set, long, bool), while
         * the constant names for the set and the long drop it.
         */
        const val FAV_VEDIO_IDS = "FAV_VEDIO_IDS_HASH_SET"

        const val FAV_VEDIO_SEQ = "FAV_VEDIO_SEQ_LONG"

        const val FAV_VEDIO_LIST_JSON = "FAV_VEDIO_LIST_JSON"

        const val FAV_VEDIO_FIRST_TIME_CLICK_BOOL = "FAV_VEDIO_FIRST_TIME_CLICK_BOOL"

        const val FAV_TASK_STRING = "FAV_TASK_STRING"


        const val TIME_CLIENT_RUN = "time_client_run"

        const val ALLOW_NOTIFYCATION = "ALLOW_NOTIFYCATION"

        const val LARGE_FILE_SIZE = "large_file_size"

        /**
         * 大文件删除不再提醒
         */
        const val LARGE_FILE_DELETE_NO_LONGER_REMAIN = "large_file_delete_no_longer_remind"

        /**
         * 卸载残留apk删除不再提醒
         */
        const val UNINSTALL_APK_DELETE_NO_LONGER_REMAIN = "uninstall_apk_delete_no_longer_remind"

        /**
         * 清理apk已经提示过删除确认
         */
        const val UNINSTALL_APK_DELETE_HAS_SHOW_CONFIRM = "uninstall_apk_delete_has_show_confirm"


        /**
         *  自动导入照片到相册
         */
        const val AUTO_IMPORT_IMAGE_TO_PHOTOS = "auto_import_image_to_photos"

        /**
         * Video counterpart of AUTO_IMPORT_IMAGE_TO_PHOTOS, stored under its own key.
         */
        const val AUTO_IMPORT_VEDIO_TO_PHOTOS = "auto_import_vedio_to_photos"


        /**
         * The switch values "1" and "0" are strings, so a stored switch must be compared as text;
         * an int 1 never equals CONFIG_SWITCH_ON.
         */
        const val CONFIG_SWITCH_ON = "1"
        const val CONFIG_SWITCH_OFF="0"

        /**
         * Same "1" as CONFIG_SWITCH_ON but a separate constant, so editing one does not change the
         * other.
         */
        const val AD_SWITCH_ON="1"

        const val ALLOW_NORMAL_NET_DOWNLOAD = "allow_normal_net_download"

        const val IGNORE_VERSION = "ignore_version"

        const val SHOW_UPDATE_TIP = "show_update_tip"

        const val GET_KEEP_HOME_TIME="GET_KEEP_HOME_TIME"

        const val KEEP_HOME_LANGUAGE = "KEEP_HOME_LANGUAGE"

        const val HAS_COMPLETE_FIRST_TRASH_CLEAN = "has_complete_first_trash_clean"//是否完成第一次清理垃圾

        //全局当前登录用户
        const val CURRENT_USER = "current_user"

        const val LAST_CLEAN_SYSTEM_CACHE_TIME = "last_clean_system_cache_time"

        const val IMAGE_CLEAN_DONOT_DISTURB="image_clean_donot_disturb"//图片清理不再提示

        const val FILE_SCAN_CACHE="file_scan_cache"

        const val IMAGE_MOVE_TO_TRASH_DONOT_DISTURB="image_move_to_trash_donot_disturb"//图片移动至回收站不再提示

        const val TOTAL_CLEAN_TRASH_SIZE = "total_clean_trash_size"

        const val IMAGE_CLEAN_DECRI_MAINACTIVITY="image_clean_decri_mainactivity"//是否显示首页点击图片文件清理卡片的提示

        const val SIMILAR_DATA="similar_data"//相似文件数据

    }

}
