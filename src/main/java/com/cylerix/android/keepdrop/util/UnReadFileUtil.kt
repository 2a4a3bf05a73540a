package com.cylerix.android.keepdrop.util

import android.text.TextUtils
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.PortalHistoryDateModel
import com.cylerix.android.keepdrop.model.PortalHistoryHelpModel
import com.cylerix.android.keepdrop.model.PortalHistoryWelcomeModel
import com.cylerix.android.keepdrop.model.PortalItemModel
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi

/**
 * Unread received/downloaded files behind the red badges, kept in SPHelper as "type|path" entries,
 * plus the transfer-history row count last shown on the home card.
 */
object UnReadFileUtil {
    private const val KEY_UNREAD_FILES = "unread_file_paths"
    private var shownSize = 0

    @JvmStatic
    fun saveFilePath(path: String?, fileType: Int?) {
        if (TextUtils.isEmpty(path) || fileType == null) return
        val set = SPHelper.getInstance().getStringSet(KEY_UNREAD_FILES)
        set.add("$fileType|$path")
        SPHelper.getInstance().putStringSet(KEY_UNREAD_FILES, set)
    }

    /**
     * Marks every file of this type as read.
     */
    @JvmStatic
    fun cleanFileCount(fileType: Int) {
        val set = SPHelper.getInstance().getStringSet(KEY_UNREAD_FILES)
        set.removeAll { it.startsWith("$fileType|") }
        SPHelper.getInstance().putStringSet(KEY_UNREAD_FILES, set)
    }

    @JvmStatic
    fun totalCount(): Int = SPHelper.getInstance().getStringSet(KEY_UNREAD_FILES).size

    @JvmStatic
    fun getDataSize(): Int = shownSize

    @JvmStatic
    fun setDataSize(size: Int) {
        shownSize = size
    }

    /**
     * The transfer-history rows as HomeFragment lists them: a date header per day, the records,
     * then the welcome and help rows.
     */
    @JvmStatic
    val portalItemList: ArrayList<PortalItemModel>
        get() {
            val list = ArrayList<PortalItemModel>()
            var lastDate: String? = null
            CoreService.getInstance().fileModule.getPortalList(SocketConnectApi.getSelfDevice())?.forEach {
                val date = TimeUtil.getDateToString4(it.createTime)
                if (date != lastDate) {
                    lastDate = date
                    list.add(PortalHistoryDateModel(it.createTime))
                }
                list.add(it)
            }
            val userModel = DeviceUserModel(SocketConnectApi.getSelfDevice())
            list.add(PortalHistoryWelcomeModel(userModel.name))
            list.add(PortalHistoryHelpModel(userModel.name))
            return list
        }
}
