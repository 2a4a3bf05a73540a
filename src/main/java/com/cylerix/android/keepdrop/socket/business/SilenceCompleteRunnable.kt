/*
 * Runs on the UI thread when a silent receive completes. For a non-empty id, it logs an event,
 * attaches a silent package to a received item that lacks one, refreshes that row, and updates the
 * header package.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.model.PortalContentModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils

class SilenceCompleteRunnable(val listener: SilenceReceiveHandler,val id:String):Runnable{
    override fun run() {
        LogUtils.i(listener.activity.TAG, "silenceReceiveListener onComplete:"+id)
        if (!StringUtils.isEmpty(id)){
            listener.activity.upLoadEvent("ASTA00100001",id)
            if (listener.activity.portalItemList.isNotEmpty()) {
                // The loop keeps overwriting index, so the last matching item wins. For example,
                // matches at 2 and 5 pick 5, while no match leaves -1 and skips the update.
                var index=-1
                for((i,portalModel) in listener.activity.portalItemList.withIndex()){
                    if (portalModel is PortalContentModel) {
                        if (!portalModel.isSend&&portalModel.silentPackageModel==null){
                            index=i
                        }
                    }
                }
                if (index != -1) {
                    listener.activity.portalItemList[index]=listener.activity.portalSetSilencePackage(listener.activity.portalItemList[index] as PortalContentModel)
                    listener.activity.contentAdapter.notifyItemChanged(index)
                }
            }
            listener.activity.setHeadPackageModel()
        }
    }
}
