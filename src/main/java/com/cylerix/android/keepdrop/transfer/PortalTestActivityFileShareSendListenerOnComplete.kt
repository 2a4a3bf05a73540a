/*
 * On the UI thread, finishes a send to deviceId. It adds the elapsed send time to totalTime and
 * reports success for the matching portal group. It then calls completeTran(deviceId, true).
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils

internal class PortalTestActivityFileShareSendListenerOnComplete(private val outer: FileShareSendListener, private val deviceId: String) : Runnable {
  private val activity: PortalTestActivity
      get() = outer.activity

  override fun run() {
      // The send key is own uuid followed by the target id, the reverse of the receive key, so
      // sends and receives between the same pair are timed separately.
      val keyName = activity.selfDevice?.uuid + deviceId;
      LogUtils.i(activity.TAG, "send,onComplete:" + keyName + "  }");
      // time stays 0 when no start time was stored, and that 0 is what gets reported.
      var time = 0L;
      if (activity.timeMap[keyName] != null && activity.timeMap[keyName] != 0L) {
          time = System.currentTimeMillis() - activity.timeMap[keyName]!!;
          activity.totalTime = activity.totalTime + time;
          activity.timeMap.remove(keyName);
      }
      var groupModel = PortalTransUtil.getModelByDevice(activity.selfDevice?.uuid, deviceId, activity.portalItemList);
      // Success is reported only when PortalTransUtil finds a portal for this device pair, but
      // completeTran always runs.
      if (groupModel != null) {
          activity.reportTranSuccess(groupModel, true, 1, time);
      }
      activity.completeTran(deviceId, true);
  }
}
