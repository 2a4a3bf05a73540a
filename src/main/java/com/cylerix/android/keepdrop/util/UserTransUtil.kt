/*
 * Converts socket broadcasts, share links and key maps to and from DeviceUserModel, and compares
 * device lists. The list helpers build new result lists and leave the given lists unmodified. They
 * match models by uuid, or by name where checkListSame meets an empty target uuid. addUserList and
 * cutUserList give the devices that appeared in, and disappeared from, a newer list.
 */
package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.blankj.utilcode.util.StringUtils

class UserTransUtil {
    companion object {
        /**
         * The first broadcast for each non-empty uuid is kept. Example: uuids a, empty, a, b give
         * two models, a and b.
         */
        fun getDeviceList(list: List<SocketBroadcast>?): ArrayList<DeviceUserModel> {
            val userList = ArrayList<DeviceUserModel>()
            val userTemp = HashMap<String?, SocketBroadcast?>()
            list?.apply {
                if (list.isNotEmpty()) {
                    list.forEach {
                        if (!StringUtils.isEmpty(it.uuid)) {
                            if (userTemp[it.uuid] == null) {
                                userList.add(DeviceUserModel(it))
                                userTemp[it.uuid] = it
                            }
                        }

                    }
                }
            }
            return userList
        }

        /**
         * Keeps the order of list and builds a model from the key when the map has no entry for
         * it. If either input is empty, the result is empty.
         */
        fun getDeviceListByAp(
            list: List<String>,
            userList: Map<String, DeviceUserModel>
        ): ArrayList<DeviceUserModel> {
            val result = ArrayList<DeviceUserModel>()
                if (list.isNotEmpty() && userList.isNotEmpty()) {
                    list.forEach {
                        val model = userList.get(it)
                        if(model ==null){
                            result.add(DeviceUserModel(it))
                        }else{
                            result.add(model)
                        }

                     }
                 }
            return result
        }

        /**
         * Keeps every broadcast whose shareNum is above zero and does not deduplicate by uuid.
         */
        fun getShareList(list: List<SocketBroadcast>?): List<DeviceUserModel> {
            val userList = ArrayList<DeviceUserModel>()
            list?.apply {
                if (list.isNotEmpty()) {
                    list.forEach {
                        if (it.shareNum > 0) {
                            userList.add(DeviceUserModel(it))
                        }
                    }
                }
            }
            return userList
        }

        fun checkListSame(
            sourceList: List<DeviceUserModel>?,
            targetList: List<DeviceUserModel>?
        ): Boolean {
            // Null and empty count as equal, so null compared with an empty list returns true.
            if ((sourceList == null || sourceList.isEmpty()) && (targetList == null || targetList.isEmpty())) {
                return true
            }
            if (sourceList == null || sourceList.isEmpty() || targetList == null || targetList.isEmpty()) {
                return false
            }
            if (sourceList.size != targetList.size) {
                return false
            }
            val tempList = ArrayList<DeviceUserModel>()
            // Each source takes the first unused target that matches it. Example: source a, a
            // against target a, b gives false, because the second a finds no unused match.
            sourceList.forEach {
                // A target with an empty uuid matches by name, otherwise by uuid. Each target is
                // matched at most once.
                val temp = targetList.firstOrNull { model ->
                    tempList.none { used -> used === model } &&
                        ((model.uuid.isEmpty() && it.name == model.name) || (model.uuid.isNotEmpty() && it.uuid == model.uuid))
                }
                if (temp != null)
                    tempList.add(temp)
            }
            if (tempList.isNotEmpty() && tempList.size == sourceList.size) {
                return true
            }
            return false
        }


        /**
         * Returns the targets whose uuid is in no source. Example: source a, b with target b, c
         * gives c. A null source returns a copy of all targets.
         */
        fun addUserList(
            sourceList: List<DeviceUserModel>?,
            targetList: List<DeviceUserModel>?
        ): ArrayList<DeviceUserModel> {
            val resultList = ArrayList<DeviceUserModel>()
            if (targetList.isNullOrEmpty()) {
                return resultList
            }
            if (sourceList.isNullOrEmpty()) {
                targetList.forEach {
                    resultList.add(it)
                }
                return resultList
            }
            targetList.forEach { targetList ->
                val temp = sourceList.firstOrNull { sourceList ->
                    sourceList.uuid == targetList.uuid
                }
                if (temp == null)
                    resultList.add(targetList)
            }
            return resultList
        }

        /**
         * Mirrors addUserList and returns the sources whose uuid is in no target. Example: source
         * a, b with target b, c gives a.
         */
        fun cutUserList(
            sourceList: List<DeviceUserModel>?,
            targetList: List<DeviceUserModel>?
        ): ArrayList<DeviceUserModel> {
            val resultList = ArrayList<DeviceUserModel>()
            if (sourceList.isNullOrEmpty()) {
                return resultList
            }
            if (targetList.isNullOrEmpty()) {
                sourceList.forEach {
                    resultList.add(it)
                }
                return resultList
            }
            sourceList.forEach { sourceList ->
                val temp = targetList.firstOrNull { targetList ->
                    sourceList.uuid == targetList.uuid
                }
                if (temp == null) {
                    resultList.add(sourceList)
                }
            }
            return resultList
        }

        /**
         * Returns the matched model's uuid, which is the argument itself, or null when there is no
         * match or uuid is empty.
         */
        fun getUserAvater(userList: List<DeviceUserModel>?, uuid: String): String? {
            if (userList.isNullOrEmpty()) {
                return null
            }
            val temp = userList.firstOrNull { model ->
                !StringUtils.isEmpty(uuid) && model.uuid == uuid
            }
            return temp?.uuid
        }

        fun stringToUserModel(url: String, fromIntent: Int): DeviceUserModel {
            var intent = 1
            // Values 2 to 6 become the role, and any other value becomes 1.
            when (fromIntent) {
                2 -> {
                    intent = 2
                }
                3 -> {
                    intent = 3
                }
                4 -> {
                    intent = 4
                }
                5 -> {
                    intent = 5
                }
                6 -> {
                    intent = 6
                }
                else -> {
                    intent = 1
                }
            }
            var userModel: DeviceUserModel = DeviceUserModel()
            // 24 is the length of the share link prefix
            var newUrl =
                url.substring(url.indexOf("http://transfer.example?") + 24, url.length)
            // Without the prefix, indexOf gives -1, so the text is taken from index 23 and the
            // call throws if url is shorter than 23 characters.
            var tempUrlArray = Regex("&").split(newUrl)
            val userParams = HashMap<String, String?>()
            if (tempUrlArray.isNotEmpty()) {
                tempUrlArray.forEach { t ->
                    var tempArray = Regex("=").split(t)
                    // Parts without exactly one = are dropped, and a repeated key keeps its last
                    // value. Example: ip=h&port=80 gives port 80 and an empty uuid.
                    if (tempArray.size == 2) {
                        userParams.put(tempArray[0], tempArray[1])
                    }
                }
            }
            userModel.ip = userParams.get("ip") ?: ""
            val temp = userParams.get("port")
            if (!StringUtils.isEmpty(temp)) {
                // A non-numeric port throws NumberFormatException.
                userModel.port = temp!!.toInt()
            } else {
                userModel.port = 0
            }
            userModel.uuid = userParams.get("uuid") ?: ""
            userModel.wifi = userParams.get("wifi") ?: ""
            userModel.pass = userParams.get("pass") ?: ""
            userModel.role = intent
            userModel.name = userParams.get("name") ?: ""
            return userModel
        }

        /**
         * Writes the keys that stringToUserModel reads, leaving out role.
         */
        fun modelToMap(userModel: DeviceUserModel): HashMap<String, String?> {
            val userParams = HashMap<String, String?>()
            userParams.put("uuid", userModel.uuid)
            userParams.put("wifi", userModel.wifi)
            userParams.put("pass", userModel.pass)
            userParams.put("ip", userModel.ip)
            userParams.put("port", userModel.port.toString())
            userParams.put("name", userModel.name)
            return userParams
        }
    }

}
