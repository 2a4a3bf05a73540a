/*
 * Binds each detail entry of a trash child into a list row and opens a per-row dialog when the row
 * is tapped. Type 0 entries show a formatted name with the entry's own icon and no selection
 * toggle; their dialog offers a jump to the app's system settings. Other entries show a generic
 * icon and a cache label with a toggle, and open a whitelist/clean dialog instead. Toggles and
 * removals are reported through OnChildDetailCheckListener along with the shared group and child.
 * Both dialogs cast the context to BaseActivity, so the adapter must live inside one.
 */
package com.cylerix.android.keepdrop.clean.trash

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.CommonDialog
import com.cylerix.android.keepdrop.clean.TrashAddWhiteListDialogHolder
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup
import com.cylerix.android.keepdrop.clean.trash.model.TrasjChildDetails
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.CleanUnitUtil
import com.cylerix.android.keepdrop.util.StorageUtil
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * group and child are the same for every row and are only forwarded to the listener, so each
 * callback identifies which child the detail belongs to.
 */
class TrasjChildDetailsAdapter(
    data: List<TrasjChildDetails>,
    var group: TrashGroup,
    var child: TrashChild,
    val mListener: OnChildDetailCheckListener?,
    val animator: TrashDefaultItemAnimator
) :
    BaseQuickAdapter<TrasjChildDetails, BaseViewHolder>(
        R.layout.item_trasj_child_details,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: TrasjChildDetails) {
        helper.run {
            // Type 0 entries put item.name into a string resource as a format argument instead of
            // showing it raw.
            if (item.trashType == 0) {
                setText(
                    R.id.tv_name,
                    itemView.resources.getString(R.string.JunkFiles_JunkContent, item.name)
                )
                setImageDrawable(R.id.iv_icon, item.icon)
            } else {
                setImageResource(R.id.iv_icon, R.drawable.garbage_ic_moregarbage1)
                // Fallback order: cacheTypeName, then cacheType, then path; an entry with both
                // names null shows its path.
                setText(R.id.tv_name, item.cacheTypeName ?: item.cacheType ?: item.path)
            }
            setText(R.id.item_file_size, getSizeText(item.size))
            // Hiding the toggle for type 0 means those entries can only be acted on through the
            // settings dialog.
            setVisible(R.id.iv_choose, item.trashType != 0)
            val ivChoose = getView<ImageView>(R.id.iv_choose)
            // Selection is restored from the model on every bind because row views are recycled.
            ivChoose.isSelected = item.isSelect
            ivChoose.setOnClickListener {
                ivChoose.isSelected = !ivChoose.isSelected
                // The model is updated before the callback, so the listener already sees the new
                // state on the item it receives.
                item.isSelect = ivChoose.isSelected
                mListener?.onChangeLinstner(ivChoose.isSelected, group, child, item)
            }
        }
        helper.itemView.setOnClickListener {
            if (item.trashType == 0) {
                CommonDialog().setTitle(item.name)
                    .setContent(
                        helper.itemView.resources.getString(R.string.whitelist_Size)
                                + StorageUtil.convertStorage(item.size)
                    )
                    .setOnBtnCallBack(object : CommonDialog.OnBtnCallBack {
                        override fun onConfirm(type: Int?) {
                            // Opens the system details page for item.packageName, using 0 as the
                            // request code.
                            PermissionsHelper.openAppDetailsSetting(mContext as BaseActivity, 0, item.packageName)
                        }

                        override fun onCancel(type: Int?) {}
                    })
                    .setConfirm(R.string.whitelist_Clean)
                    .show((mContext as BaseActivity).supportFragmentManager)
            } else {
                showAddWhiteListDialog(group, child, item, mContext)
            }
        }
    }

    /**
     * The byte count is split into a number and a suffix, and the number is formatted by
     * CleanUnitUtil.decimal before the suffix is appended.
     */
    private fun getSizeText(dataSize: Long): String {
        val size = StorageUtil.convertStorageSize(dataSize)
        return "${CleanUnitUtil.decimal(size)}${size.suffix}"
    }


    interface OnChildDetailCheckListener {
        fun onChangeLinstner(
            isChecked: Boolean,
            group: TrashGroup,
            child: TrashChild,
            detailItem: TrasjChildDetails
        )

        /**
         * isOnly is false when removal follows adding to the whitelist and true when the user
         * chose to clean; mRunnable lets the receiver refresh this list afterwards.
         */
        fun onRemoved(
            group: TrashGroup,
            child: TrashChild,
            detailItem: TrasjChildDetails,
            isOnly: Boolean,
            mRunnable: Runnable
        )
    }

    internal fun showAddWhiteListDialog(
        group: TrashGroup,
        data: TrashChild,
        detail: TrasjChildDetails,
        context: Context
    ) {
        val mRunnable = Runnable {
            notifyDataSetChanged()
        }
        val clearCommonDialog = CommonDialog()
        val holder = TrashAddWhiteListDialogHolder(context, detail)
        // Removal on dismiss only happens if the entry is still whitelisted when the dialog
        // closes; undoing clears the flag, so nothing is reported.
        clearCommonDialog.setOnDismissListener(DialogInterface.OnDismissListener {
            if (!holder.isAddWhiteList) {
                return@OnDismissListener
            }
            mListener?.onRemoved(group, data, detail, false, mRunnable)
        })

        // Adding marks the entry as whitelisted, swaps in the finished view with an undo action
        // and reduces the dialog to a single Complete button.
        val onViewClickListener = View.OnClickListener {
            onClickEvent("JunkFiles_Cache_WhiteListDialoge_Add_Click", context)
            holder.isAddWhiteList = true
            holder.initAddFinishView(View.OnClickListener {
                holder.revocation()
                clearCommonDialog.showTwoButton()
                holder.isAddWhiteList = false
                //撤销
                onClickEvent("JunkFiles_Cache_WhiteListDialoge_Added_Cancel_Click", context)
            })
            clearCommonDialog.showSoleButton(R.string.whitelist_Complete)
        }
        // This branch checks the child's trashType, not the detail's; for types other than 1 and 4
        // no add view is set up and the add listener is never attached.
        if (data.trashType == 1) {
            holder.initAddCacheView(onViewClickListener)
        } else if (data.trashType == 4) {
            holder.initApkAddView(onViewClickListener)
        }

        clearCommonDialog.apply {
            setTitle(data.name)
            setConfirm(R.string.whitelist_Clean)
            setContentView(holder.view)
            setOnBtnCallBack(object : CommonDialog.OnBtnCallBack {
                override fun onConfirm(type: Int?) {
                    // Confirming while whitelisted only logs an event; removal is then left to the
                    // dismiss listener.
                    if (!holder.isAddWhiteList) {
                        //清理
                        onClickEvent("JunkFiles_Cache_WhiteListDialoge_Clean_Click", context)
                        mListener?.onRemoved(group, data, detail, true, mRunnable)
                    } else {
                        //已加白名单
                        onClickEvent("JunkFiles_Cache_WhiteListDialoge_Added_Click", context)
                    }
                }

                override fun onCancel(type: Int?) {
                    //取消
                    onClickEvent("JunkFiles_Cache_WhiteListDialoge_Cancle_Click", context)
                }
            })
            show((context as BaseActivity).supportFragmentManager)
        }
        onClickEvent("JunkFiles_Cache_WhiteListDialoge_Show", context)
    }

    internal fun onClickEvent(event: String, context: Context) {
        UpEventUtil.onClickEvent(event, context)
    }
}
