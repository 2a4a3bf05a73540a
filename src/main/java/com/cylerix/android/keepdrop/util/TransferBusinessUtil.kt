package com.cylerix.android.keepdrop.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.cylerix.android.keepdrop.constant.SpConstants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.ui.dialog.EvaluateDialog

object TransferBusinessUtil {

    /** Local paths to transfer items (type, size, thumbnail), ordered as the portal lists them. */
    @JvmStatic
    fun pathListToFileGroupList(paths: List<String>?): ArrayList<FileGroupModel> = PortalTransUtil.getFileGroupModel(paths)

    /** The paths of the items, skipping items without one. */
    @JvmStatic
    fun fileGroupToPathListList(list: List<FileGroupModel>?): ArrayList<String> {
        val paths = ArrayList<String>()
        list?.forEach { it.filePath?.let { path -> paths.add(path) } }
        return paths
    }

    /**
     * After the first successful transfer, asks once for a rating (only while the rating switch
     * from the server config is on).
     */
    @JvmStatic
    fun show1stTransferSucDialog(manager: FragmentManager, context: Context?) {
        if (context is Activity && context.isFinishing) return
        val sp = SPHelper.getInstance()
        if (sp.getBoolean(SpConstants.FIRST_TIME_TRANSFER_SUCCESS_BOOL, false)) return
        sp.setBoolean(SpConstants.FIRST_TIME_TRANSFER_SUCCESS_BOOL, true)
        if (sp.getString(SpConstants.rating_switch, "0") == "0") return
        val dialog = EvaluateDialog()
        dialog.type = EvaluateDialog.FROM_TRAN
        dialog.show(manager, EvaluateDialog::class.java.name)
    }
}
