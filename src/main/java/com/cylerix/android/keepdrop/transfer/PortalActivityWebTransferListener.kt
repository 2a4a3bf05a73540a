/*
 * Bridges web-transfer callbacks into PortalActivity, reading and changing its lists and maps
 * directly. A file description is turned into a receive model, then a portal item, which is
 * appended to the activity's list, stored through the file module, and shown by refreshing and
 * scrolling the content list. It also records a start time in timeMap under the sender id plus own
 * uuid. On completion that entry is turned into elapsed time added to totalTime. UI work is posted
 * with runOnUiThread, while cancel and progress run on the caller's thread.
 */
package com.cylerix.android.keepdrop.transfer

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.WebReceiveModel
import com.cylerix.android.keepdrop.socket.business.WebTransferListener
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson

class PortalActivityWebTransferListener(private val activity: PortalActivity) :WebTransferListener {
    override fun onConnectChange(connect: Boolean) {
        LogUtils.i(activity.TAG, "receive_web_onProgress:connect connect is " + connect)
    }

    override fun onFileDescription(webReceiveModel: WebReceiveModel) {
        LogUtils.i(activity.TAG, "receive_web_onFileDescription:fileId:" + webReceiveModel.fileId + "  fileName:" + webReceiveModel.fileName)
        activity!!.runOnUiThread(object :Runnable{
            override fun run() {
                var receiveModel = PortalTransUtil.getReceiveByWebModel(
                    webReceiveModel,
                    activity!!.userList
                )
                // When no receive model can be built from the web model and userList, the
                // description is dropped and nothing is shown or stored.
                if (receiveModel != null) {
                    LogUtils.i(
                        activity!!.TAG,
                        "receive,onFileDescription:" + Gson().toJson(receiveModel)
                    )
                    var portalModel = PortalTransUtil.getPortalByReceiveModel(
                        receiveModel,
                        activity!!.selfDevice,
                        activity!!.getUserHeadPath(receiveModel.fromDeviceId)
                    )
                    // A start time is recorded only when both device ids are present, so
                    // onComplete has no timing entry to find otherwise.
                    if (portalModel.toDeviceId != null && portalModel.fromDeviceId != null) {
                        activity!!.timeMap[portalModel.fromDeviceId!! + activity!!.selfDevice?.uuid] =
                            System.currentTimeMillis()
                    }
                    // Marks the item as incoming, since this path only handles files received from
                    // the web.
                    portalModel.isSend = false
                    val portalItemModel = PortalTransUtil.getPortalModel(portalModel)
                    portalItemModel.fromDeviceThumb =
                        activity!!.getUserHeadPath(portalItemModel.fromDeviceId)
                    portalItemModel.toDeviceThumb = activity!!.selfDevice?.let {
                        it.avatarFilePath
                    }
                    PortalTransUtil.addPortalThumb(portalItemModel, activity!!.thumbMap)
                    // The model returned here, not portalItemModel, is the one placed in the list
                    // and stored.
                    var pItemModel = activity!!.portalSetSilencePackage(portalItemModel)
                    activity!!.portalItemList.add(
                        pItemModel
                    )
                    CoreService.getInstance().fileModule.insertFileGroup(pItemModel)

                    // 列表的适配器即活动的内容适配器
                    val rvContent = activity!!.findViewById<RecyclerView>(R.id.rvContent)
                    val contentAdapter = rvContent.adapter!!
                    contentAdapter.notifyDataSetChanged()
                    // Scrolls to itemCount - 1 so the newly appended item at the end comes into
                    // view.
                    rvContent.scrollToPosition(contentAdapter.itemCount - 1)
                }
            }
        })
    }

    override fun onCancel(fileId: String) {
        LogUtils.i(activity.TAG, "receive_web_onProgress:onCancel:fileId:$fileId")
        // Runs directly on the callback's thread, without posting to the UI thread.
        activity!!.cancelDate(fileId)
    }

    override fun onException(e: FileSendException) {
        LogUtils.i(activity.TAG, "receive_web_onProgress:onException")
        activity!!.runOnUiThread(object :Runnable{
            override fun run() {
                // Posted to the UI thread and cancels the transfer for the device named in the
                // exception, passing false.
                activity!!.cancleTran(e.deviceId, false)
            }
        })
    }

    override fun onProgress(fileId: String, progress: Float) {
        LogUtils.i(activity.TAG, "receive_web_onProgress:onProgress:fileId:$fileId  progress:$progress")
        activity!!.updateDate(fileId, "", progress, false, true)
    }

    override fun onComplete(fileId: String) {
        LogUtils.i(activity.TAG, "receive_web_onProgress:onComplete")
        activity!!.runOnUiThread(object :Runnable{
            override fun run() {
                // With an empty userList, completeWebTran is not called for this file.
                if (activity!!.userList != null && activity!!.userList.size > 0) {
                    // The key uses the first user's uuid, so elapsed time is counted only when
                    // that user is the sender whose start was recorded.
                    if (activity!!.timeMap[activity!!.userList.get(0).uuid + activity!!.selfDevice?.uuid] != null) {
                        // An entry equal to 0 adds no time and stays in the map, but completion
                        // still proceeds below.
                        if (activity!!.timeMap[activity!!.userList.get(0).uuid + activity!!.selfDevice?.uuid] == 0L) {} else {
                            //传输
                            activity!!.totalTime +=
                                (System.currentTimeMillis() - activity!!.timeMap[activity!!.userList.get(
                                    0
                                ).uuid + activity!!.selfDevice?.uuid]!!)
                            // Removing the entry means a later completion without a new
                            // description adds no more time.
                            activity!!.timeMap.remove(activity!!.userList.get(0).uuid + activity!!.selfDevice?.uuid)
                        }
                    }
                    activity!!.completeWebTran(fileId)
                }

            }
        })

    }
}
