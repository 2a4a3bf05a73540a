/*
 * Opens or closes the PC listener by sending an Intent to PcService with an "ACTION" extra: 0 to
 * open, 1 to close. pcServerOperation maps true to open and false to close. Closing also cancels
 * the pending PcFilePathManager.checkPcDisconnect callback and resets the disconnect and
 * connection-status flags and Response.isFrist, so the next connection starts from a fresh state.
 */
package com.cylerix.android.keepdrop.service

import android.content.Intent
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.socket.PcFilePathManager
import com.cylerix.android.keepdrop.socket.Response

object PcServerSwitch {
    /**
     * 开启PC端监听
     */
    fun openPcServer() {
        val intent = Intent(ShareApplication.application?.applicationContext, PcService::class.java)
        // PcService reads this "ACTION" value; 0 means open and 1 means close.
        intent.putExtra("ACTION", 0)
        ShareApplication.application?.applicationContext?.startService(intent)
    }

    fun closePcServer() {
        val intent = Intent(ShareApplication.application?.applicationContext, PcService::class.java)
        intent.putExtra("ACTION", 1)
        ShareApplication.application?.applicationContext?.startService(intent)

        // The pending disconnect check is removed before the flags are reset, so it cannot run
        // against the cleared state.
        PcFilePathManager.handler.removeCallbacks(PcFilePathManager.checkPcDisconnect)
        PcFilePathManager.pcIsDisconnect = false
        PcFilePathManager.lastPcConnectStatus = false
        Response.isFrist = true
    }

    fun pcServerOperation(isOpen: Boolean){
        when(isOpen){
            true -> openPcServer()
            false -> closePcServer()
        }
    }
}
