/*
 * Shows the current user's avatar and name, plus up to five slots for nearby users, all inflated
 * from one layout. Construction inflates the layout, collects the five slot views in order, hides
 * them, and loads the stored portrait and name. setData can then replace the name, hides every
 * slot again and fills slots from the list. When the list is longer than MAX_PIC, the fifth slot
 * becomes a "more" entry. updateAvatar later finds the slot showing a given uuid and swaps its
 * image.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.util.PersonUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class FindAroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    companion object {
        var MAX_PIC = 5
    }

    /**
     * Order matches ivReceive1..5, so index i is the slot for list[i]; setData indexes up to 4 and
     * relies on all five entries.
     */
    var itemViewList = mutableListOf<FindAroundItemView>()

    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_find_around, this)
        itemViewList.add(findViewById(R.id.ivReceive1))
        itemViewList.add(findViewById(R.id.ivReceive2))
        itemViewList.add(findViewById(R.id.ivReceive3))
        itemViewList.add(findViewById(R.id.ivReceive4))
        itemViewList.add(findViewById(R.id.ivReceive5))
        itemViewList.forEach {
            it.visibility = View.GONE
        }
        // The avatar is loaded, cropped to a circle, only when a non-null bitmap comes back;
        // otherwise the layout's own image stays.
        val bitmap = PersonUtil.getHeadPortrait(context)
        bitmap?.let {
            Glide.with(context).load(bitmap)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(findViewById<AppCompatImageView>(R.id.ivSendIcon))
        }
        // Falls back to Constants.DEFAULT_NAME when no "user_name" is stored.
        findViewById<AppCompatTextView>(R.id.tvCurrentName).text =
            SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
    }

    fun setData(
        selfName: String?,
        list: List<DeviceUserModel>?,
        clickUser: (DeviceUserModel) -> Unit,
        clickMore: (List<DeviceUserModel>) -> Unit
    ) {
        // A null selfName keeps the name set during init.
        selfName?.let {
            findViewById<AppCompatTextView>(R.id.tvCurrentName).text = it
        }
        // Resetting first stops slots from an earlier, longer list from staying visible.
        itemViewList.forEach {
            it.visibility = View.GONE
        }
        if (!list.isNullOrEmpty() && !itemViewList.isNullOrEmpty()) {
            // With 5 users, all five slots show users. With 7, slots 0–3 show users 0–3 and slot 4
            // opens the whole list.
            if (list.size <= MAX_PIC) {
                for (i in list.indices) {
                    itemViewList[i].visibility = View.VISIBLE
                    itemViewList[i].setData(list[i])
                    itemViewList[i].setOnClickListener {
                        // Each listener captures its own index, so a click reports the user shown
                        // in that slot.
                        clickUser.invoke(list[i])
                    }
                }
            } else {
                // Too many users: show the first four and use the last slot as a "more" entry
                for (i in 0..3) {
                    itemViewList[i].visibility = View.VISIBLE
                    itemViewList[i].setData(list[i])
                    itemViewList[i].setOnClickListener {
                        clickUser.invoke(list[i])
                    }
                }
                itemViewList[4].visibility = View.VISIBLE
                itemViewList[4].setMoreData()
                itemViewList[4].setOnClickListener {
                    // Passes the full list, including the four users already shown.
                    clickMore.invoke(list)
                }
            }
        }

    }

    fun updateAvatar(uuid: String, avatarPath: String?) {
        // Only the first slot whose deviceUser uuid matches is updated; if none matches, nothing
        // changes.
        itemViewList.find {
            it.deviceUser?.uuid == uuid
        }?.setImagePath(avatarPath)
    }
}
