package com.cylerix.android.keepdrop.constant

/**
 * Names shared with the Flutter side. Each value is matched as an exact string on both ends, so
 * renaming one breaks that page, channel or statistic. Spellings such as "choosed", "epum" and
 * "pathes" must stay as they are.
 */
class FlutterConstants {

    /**
     * Each value is the lowercase form of its constant name, except the cache engine id, which is
     * kept uppercase.
     */
    companion object {
        // 方法通道： 全局回调通道
        const val METHOD_CHANNEL_GENERAL = "method_channel_general"
        // 方法通道： 跳转浏览器
        const val METHOD_JUMP_TO_BROWSER = "method_jump_to_browser"
        // 方法通道： 跳转图片预览
        const val METHOD_JUMP_TO_IMAGE_PREVIEW = "method_jump_to_image_preview"
        // 统计：图片浏览
        const val STATISTICS_PHOTO_BROWSER = "statistics_photo_browser"
        // 统计：频道停留
        const val STATISTICS_CHANNEL_STAY = "statistics_channel_stay"
        // Flutter 点赞功能
        const val METHOD_IMG_LIKE = "method_img_like"
        // 统计：首次偏好
        const val STATISTICS_FIRST_PREFER = "statistics_first_prefer"
        // 页面： 图片首页
        const val PAGE_IMAGE_MAIN = "page_image_main"
        // 方法通道： 图片首页返回回调
        const val METHOD_IMAGE_MAIN_BACK = "method_image_main_back"
        // 页面： 文件选择
        const val PAGE_FILE_CHOOSE = "page_file_choose"
        // 方法通道： 文件选择回调
        const val METHOD_FILE_CHOOSE_BACK = "method_file_choose_back"
        // 方法通道： 获取sd卡数据
        const val METHOD_GET_SDCARD_INFO = "method_get_sdcard_info"
        // 方法通道： 获取总存储空间
        const val METHOD_GET_TOTALSTORAGE = "method_get_totalstorage"
        // 方法通道： 获取已用存储空间
        const val METHOD_GET_USEDSTORAGE = "method_get_usedstorage"
        // 页面： 单一分类的文件选择
        const val PAGE_FILE_CHOOSE_SINGLE_CATE = "page_file_choose_single_cate"
        // 方法通道： 获取已选择的文件
        const val METHOD_GET_CHOOSED_FILES = "method_get_choosed_files"
        // 方法通道： 获取图片
        const val METHOD_GET_IMAGE = "method_get_image"
        // 方法通道： 获取视频
        const val METHOD_GET_VIDEO = "method_get_video"
        // 方法通道： 获取音频
        const val METHOD_GET_AUDIO = "method_get_audio"
        // 方法通道： 获取apk
        const val METHOD_GET_APK = "method_get_apk"
        // 方法通道： 获取zip
        const val METHOD_GET_ZIP = "method_get_zip"
        // 方法通道： 获取文档
        const val METHOD_GET_DOCUMENT = "method_get_document"
        // 方法通道： 获取epum
        const val METHOD_GET_EPUM = "method_get_epum"
        // 方法通道： 获取语言
        const val METHOD_GET_LANGUAGE = "method_get_language"

        // 方法通道： 文件删除
        const val METHOD_DELETE_PATHES = "method_delete_pathes"
        // 方法通道： 获取SD卡根路径
        const val METHOD_GET_SDROOT = "method_get_sdroot"
        // 文件选择页的 Flutter 缓存引擎id
        const val FLUTTER_CACHE_ENGINE_ID_CHOOSE = "FLUTTER_CACHE_ENGINE_ID_CHOOSE"
        // 方法通道： 首页-跳转搜索页
        const val METHOD_TO_SEARCH = "method_to_search"
        // 方法通道：网络检测
        const val METHOD_IS_NETWORK_OK = "method_is_network_ok"
        // 页面：网络异常的页面
        const val FLUTTER_PLUGIN_NO_NET_VIEW = "flutter_plugin_no_net_view"
        /**
         * Follows the same page/method naming; the string must stay unchanged like the rest.
         */
        const val PAGE_MAIN_METHOD_HTTPBASE = "page_main_method_httpbase"
        // 方法通道 上传点位
        const val METHOD_STATICS = "method_statics"
    }
}
