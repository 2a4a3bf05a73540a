/*
 * Turns an incoming file description into a portal item shown in the activity's list. The item is
 * also stored through CoreService. The start time saved in timeMap is the one
 * PortalTestActivityFileReceiveListenerOnComplete later uses for totalTime.
 */
package com.cylerix.android.keepdrop.transfer

import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson

internal class PortalTestActivityFileReceiveListenerOnFileDescription(private val outer: PortalTestActivityFileReceiveListener, private val receiveModel: ReceiveFileModel) : Runnable {
  private val activity: PortalTestActivity
      get() = outer.activity

  override fun run() {
      // The sender's avatar is looked up in the activity's userList by fromDeviceId.
      var portalModel = PortalTransUtil.getPortalByReceiveModel(receiveModel, activity.selfDevice, UserTransUtil.getUserAvater(activity.userList, receiveModel.fromDeviceId));
      // The time is only stored when both device ids are set; otherwise OnComplete finds no entry
      // and adds no time.
      if (portalModel.toDeviceId != null && portalModel.fromDeviceId != null) {
          // Remember when receiving from this device started
          activity.timeMap[portalModel.fromDeviceId!! + activity.selfDevice?.uuid] = System.currentTimeMillis();
      }
      // isSend false marks this portal as incoming.
      portalModel.isSend = false;
      var portal = PortalTransUtil.getPortalModel(portalModel);
      // The sender's thumb comes from the activity, and the receiver's thumb is this device's
      // avatar path.
      portal.fromDeviceThumb = activity.getUserHeadPath(portal.fromDeviceId);
      portal.toDeviceThumb = activity.selfDevice?.avatarFilePath;
      PortalTransUtil.addPortalThumb(portal, activity.thumbMap);
      LogUtils.i(activity.TAG, "receive,onFileDescription1:" + activity.thumbMap);
      LogUtils.i(activity.TAG, "receive,onFileDescription2:" + Gson().toJson(portalModel));
      // The item is added to memory, then persisted, then the whole list is pushed to the adapter.
      activity.portalItemList.add(portal);
      CoreService.getInstance().fileModule.insertFileGroup(portal);
      activity.contentAdapter.setItemLists(activity.portalItemList);
      // Scrolls to the last row: with 5 items, position 4.
      activity.findViewById<RecyclerView>(R.id.rvContent).scrollToPosition(activity.contentAdapter.itemCount - 1)
  }
}
