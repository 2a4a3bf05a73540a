/*
 * Keeps one shared cache of device models and fills in their avatar paths. filterAvatarList merges
 * an incoming list into listData and asks SocketAvatarApi for an avatar for each cached or new
 * model whose path is empty. Each callback writes the returned path into the first cached model of
 * that uuid that still lacks one, then reports it through RefreshListener. getDeviceAvatarList
 * only copies paths that are already cached into the caller's models and sends no request.
 */
package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.socket.business.GetAvatarListener
import com.cylerix.android.keepdrop.socket.business.SocketAvatarApi
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils

object UserAvatarUtil {
    /**
     * The cache shared by both fill methods; the shown code only appends to it, and it holds the
     * caller's own model instances.
     */
    var listData: ArrayList<DeviceUserModel> = ArrayList()
    private var isPortalCreate = false
    val TAG: String = javaClass.name
    fun isPortalCreate(): Boolean {
        return isPortalCreate
    }

    fun setPortalCreate(isPortalCreate: Boolean) {
        this.isPortalCreate = isPortalCreate
    }

    fun getAvatarList(
        list: MutableList<DeviceUserModel>,
        listener: RefreshListener
    ) {
    }

    fun filterAvatarList(
        list: List<DeviceUserModel>,
        listener: RefreshListener
    ) {
        if (list.isNotEmpty()) {
            // Models not yet cached in listData
            var filterList =
                list.toMutableList()
            var newList = list.toMutableList()
            // What remains are the models that equal no cached one under DeviceUserModel's equals,
            // which are treated as new devices.
            filterList.removeAll(listData)
            if (listData.isNotEmpty()) {
                // Each cached model with an empty path is requested again on every call, including
                // ones already requested by earlier calls.
                listData.forEachIndexed { _, model ->
                    if (StringUtils.isEmpty(model.avatarFilePath)) {
                        SocketAvatarApi.getAvatar(
                            model.uuid,
                            model.ip,
                            model.port,
                            object : GetAvatarListener {
                                override fun onGetAvatar(localPath: String) {
                                    LogUtils.i(TAG, "localPath:$localPath")
                                    // Fill the first cached entry of this device that still lacks an avatar
                                    val r = listData.firstOrNull {
                                        it.uuid == model.uuid && (  StringUtils.isEmpty(
                                            it.avatarFilePath
                                        ) )
                                    }
                                    // If earlier callbacks have already filled every entry for
                                    // this uuid, r is null and the listener is not called.
                                    r?.let {
                                        it.avatarFilePath = localPath
                                        listener.onRefreshUser(model.uuid, localPath)
                                    }
                                }
                            })
                    }
                }
            }
            if (filterList.isNotEmpty()) {
                // These are added before their requests go out, so the callbacks can find them in
                // listData.
                listData.addAll(filterList)
                filterList.forEachIndexed { _, model ->
                    if (model.avatarFilePath.isEmpty()) {
                        SocketAvatarApi.getAvatar(
                            model.uuid,
                            model.ip,
                            model.port,
                            object : GetAvatarListener {
                                override fun onGetAvatar(localPath: String) {
                                    LogUtils.i(TAG, "localPath:$localPath")
                                    // Fill the first cached entry of this device that still lacks an avatar
                                    val r = listData.firstOrNull {
                                        it.uuid == model.uuid && (  StringUtils.isEmpty(
                                            it.avatarFilePath
                                        ) )
                                    }
                                    r?.let {
                                        it.avatarFilePath = localPath
                                        listener.onRefreshUser(model.uuid, localPath)
                                    }

                                }
                            })
                    }
                }
            }

            if (list.isNotEmpty()) {
                // The uuid must be non-empty here, so a model without a uuid never takes a cached
                // path in this step.
                list.forEachIndexed { _, model ->
                    if (model.avatarFilePath.isEmpty()) {
                        var r = listData.firstOrNull {
                            it.uuid.isNotEmpty() && it.uuid == model.uuid && it.avatarFilePath.isNotEmpty()
                        }
                        if (r != null) {
                            model.avatarFilePath = r.avatarFilePath
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the list in place and returns the same list. Unlike the last loop of filterAvatarList,
     * it does not require a non-empty uuid, so an empty-uuid model can take the path of a cached
     * empty-uuid model.
     */
    fun getDeviceAvatarList(list: MutableList<DeviceUserModel>): List<DeviceUserModel> {
        if (list.isNotEmpty()) {
            if (!listData.isNullOrEmpty()) {
                list.forEachIndexed { _, model ->
                    if (model.avatarFilePath.isEmpty()) {
                        val r = listData.firstOrNull {
                            it.uuid == model.uuid && (  it.avatarFilePath.isNotEmpty())
                        }
                        r?.let {
                            model.avatarFilePath = it.avatarFilePath
                        }
                    }
                }
            }
        }
        return list
    }

    interface RefreshListener {
        /**
         * Receives the device uuid and the local path that was just stored in listData.
         */
        fun onRefreshUser(uuid: String, avatarFilePath: String)
    }
}
