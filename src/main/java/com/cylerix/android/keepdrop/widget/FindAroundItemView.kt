/*
 * Displays one nearby device user as a circular avatar above a name, or a fixed "more" entry.
 * setData stores the shown user in deviceUser, and setMoreData clears it, so a caller can tell
 * which kind of item was tapped. Avatars are loaded with Glide using a circle crop, and only while
 * the hosting Activity is neither finishing nor destroyed.
 */
package com.cylerix.android.keepdrop.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.util.PersonUtil
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.layout_find_around_item.view.*

class FindAroundItemView : LinearLayout {

    // Null for the "more" entry and until setData receives a non-null user.
    var deviceUser: DeviceUserModel? = null

    constructor(context: Context):this(context,null)

    constructor(context: Context, attrs: AttributeSet?):this(context, attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }


    fun init(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_find_around_item, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    // A null user leaves the item untouched, including deviceUser. The avatar step assumes the
    // view's context is an Activity. An empty avatarFilePath keeps whatever image ivThumb already
    // had.
    fun setData(user: DeviceUserModel?) {
        if (user == null) return
        if (context != null) {
            val activity = context as Activity
            if (!StringUtils.isEmpty(user.avatarFilePath) && !isDestroy(activity)) {
                Glide.with(context).load(PersonUtil.getHeadPortraitByPath(context, user.avatarFilePath))
                    .apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivThumb)
            }
        }
        // An empty name falls back to the text_unknown string instead of showing a blank label.
        if (user.name.isNotEmpty()) {
            tvName.text =  user.name
        } else {
            tvName.setText(R.string.text_unknown)
        }
        deviceUser = user
    }
    private fun isDestroy(mActivity: Activity?): Boolean {
        // Activity.isDestroyed exists only from API 17. Because && binds tighter than ||, older
        // versions check only isFinishing.
        return if (mActivity == null || mActivity.isFinishing || Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed) {
            true
        } else {
            false
        }
    }
    fun setMoreData(){
        deviceUser = null
        ivThumb.setImageResource(R.drawable.avatar_ic_more)
        tvName.setText(R.string.more)
    }
    // Unlike setData, this also skips loading when PersonUtil returns null for the path, and it
    // changes neither the name nor deviceUser.
    fun setImagePath(imagePath:String?){
        if(imagePath!=null&&imagePath.isNotEmpty()){
            var view = ivThumb
            if(view!=null){
                val drawable = PersonUtil.getHeadPortraitByPath(context, imagePath)
                val activity = context as Activity
                if(drawable!=null&&!isDestroy(activity)) {
                    Glide.with(context).load(drawable)
                        .apply(RequestOptions.bitmapTransform(CircleCrop())).into(view)
                }
            }
        }
    }
}
