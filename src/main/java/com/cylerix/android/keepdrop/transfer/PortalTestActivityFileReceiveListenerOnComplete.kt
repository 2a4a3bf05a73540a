/*
 * On the UI thread, closes the timing for a finished receive and then calls completeTran(deviceId,
 * false).
 */
package com.cylerix.android.keepdrop.transfer

internal class PortalTestActivityFileReceiveListenerOnComplete(private val outer: PortalTestActivityFileReceiveListener, private val deviceId: String) : Runnable {
	private val activity: PortalTestActivity
		get() = outer.activity

	override fun run() {
		// The key is sender id followed by own uuid, the same key OnFileDescription sets; for
		// example, a start time of 1000 read at 4500 adds 3500 to totalTime, and the entry is
		// removed.
		if (activity.timeMap[deviceId + activity.selfDevice?.uuid] != null && activity.timeMap[deviceId + activity.selfDevice?.uuid] != 0L) {
			activity.totalTime = activity.totalTime + (System.currentTimeMillis() - activity.timeMap[deviceId + activity.selfDevice?.uuid]!!)
			activity.timeMap.remove(deviceId + activity.selfDevice?.uuid)
		}
		activity.completeTran(deviceId, false)
	}
}
