/*
 * A view holder that only stores a callback for taps on a DeviceUserModel item.
 */
package com.cylerix.android.keepdrop.transfer.holder

import android.view.View
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.chad.library.adapter.base.BaseViewHolder

class PortalUserHolder(itemView: View, val itemClick:(userData:DeviceUserModel) -> Unit) : BaseViewHolder(itemView) {

}
