/*
 * Shows one horizontal row inflated from item_l3_1: a title, a subtitle, a left icon and a right
 * image. Several setData overloads each bind a different kind of data to it. Each overload writes
 * only the views it handles. A null title or a zero resource leaves the old content in place, so a
 * reused row can keep values from its last bind. setRightIcon and two overloads also set the right
 * image's end margin, and that margin stays until another call changes it.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.LocalFileGroupModel
import com.cylerix.android.keepdrop.model.ShareSpaceFileModel
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.PersonUtil
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syvitia.common.DisplayUtil
import kotlinx.android.synthetic.main.item_l3_1.view.*

class L3_1View : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // All constructors lead here, so the layout is inflated once whichever constructor is used.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.item_l3_1, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    // Null title or subtitle keeps the current text. The thumb is resolved through PersonUtil and
    // drawn with a circle crop only when that lookup returns non-null; otherwise the icon keeps
    // its old image.
    fun setData(isShowImg: Boolean, title: String?, subTitle: String?, thumb: String?) {
        if (title != null) {
            tvTitle.text = title
        }
        if (subTitle != null) {
            tvSubTitle.text = subTitle
        }
        if (thumb != null) {
            val headPortraitByPath = PersonUtil.getHeadPortraitByPath(context, thumb)
            if (headPortraitByPath != null) {
                Glide.with(context).load(headPortraitByPath).apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivIcon!!)
            }
        }
        if (isShowImg) {
            ivSelImg.visibility = View.VISIBLE
        } else {
            ivSelImg.visibility = View.GONE
        }

    }

    fun setData(title: String?, subTitle: String?, resIdLeft: Int, resIdRight: Int) {
        if (title != null) {
            tvTitle.text = title
        }
        if (subTitle != null) {
            tvSubTitle.text = subTitle
        }
        // Hidden on every call of this overload, so any subTitle passed in is set but never seen.
        tvSubTitle.visibility = View.GONE
        // Zero means no resource, so the left icon keeps its old image rather than being cleared.
        if (resIdLeft != 0) {
            ivIcon.setImageResource(resIdLeft)
        }

        if (resIdRight != 0) {
            ivSelImg.visibility = View.VISIBLE
            ivSelImg.setImageResource(resIdRight)
            // The cast needs ivSelImg to carry LinearLayout params. The 18dp end margin outlasts
            // this call.
            val layoutParams = ivSelImg.layoutParams as LayoutParams
            layoutParams.marginEnd = DisplayUtil.dp2px(18f)
            ivSelImg.layoutParams = layoutParams
        } else {
            ivSelImg.visibility = View.GONE
        }

    }

    // The right image acts as a "more" button, and its click returns the model and the image view
    // itself. This overload sets neither the selected state nor the margin, so both keep what an
    // earlier bind left.
    fun setData(model: LocalFileGroupModel, onMoreClick: (LocalFileGroupModel, ImageView) -> Unit) {
        if (model.fileName != null) {
            tvTitle.text = model.fileName
        }
        tvSubTitle.text = FileSizeUtil.getSize(model.fileSize)
        // 1: apk, 3: video, 4: audio, 6: other files
        when (model.fileType) {
            // For apk, video and audio, a non-empty thumbnail path wins, and an empty or null one
            // falls back to the type's drawable. Any other fileType than 1, 3, 4 or 6 leaves the
            // icon unchanged.
            1 -> {
                if (!StringUtils.isEmpty(model.thumbFilePath)) {
                    GlideUtils.loadImageByPath(context, model.thumbFilePath, ivIcon)
                } else {
                    ivIcon.setImageResource(R.drawable.list_ic_apk)
                }
            }
            3 -> {
                if (!StringUtils.isEmpty(model.thumbFilePath)) {
                    GlideUtils.loadImageByPath(context, model.thumbFilePath, ivIcon)
                } else {
                    ivIcon.setImageResource(R.drawable.list_ic_video)
                }
            }
            4 -> {
                if (!StringUtils.isEmpty(model.thumbFilePath)) {
                    GlideUtils.loadImageByPath(context, model.thumbFilePath, ivIcon)
                } else {
                    ivIcon.setImageResource(R.drawable.file_ic_music)
                }
            }
            6 -> {
                ivIcon.setImageResource(R.drawable.list_ic_files)
            }
        }
        ivSelImg.visibility = View.VISIBLE
        // Replaced on each bind, so the click reports the model shown now.
        ivSelImg.setOnClickListener {
            onMoreClick(model, ivSelImg)
        }
    }

    // Name and size come from shareMode, but the thumbnail path comes from its nested model; with
    // no path, the generic file icon is used. isSelect is shown only when isSelectShow is true.
    fun setData(shareMode: ShareSpaceFileModel, isSelectShow: Boolean) {
        if (shareMode.fileName != null) {
            tvTitle.text = shareMode.fileName
        }
        tvSubTitle.text = FileSizeUtil.getSize(shareMode.fileSize)
        if (!StringUtils.isEmpty(shareMode.model.thumbFilePath)) {
            GlideUtils.loadImageByPath(context, shareMode.model.thumbFilePath, ivIcon)
        } else {
            ivIcon.setImageResource(R.drawable.list_ic_files)
        }
        if (isSelectShow) {
            ivSelImg.visibility = View.VISIBLE
            ivSelImg.isSelected = shareMode.isSelect
        } else {
            ivSelImg.visibility = View.GONE
        }
    }

    // Picks the icon the same way as the click overload, but the right image shows the model's
    // selection and gets the 18dp margin.
    fun setData(model: LocalFileGroupModel) {
        if (model.fileName != null) {
            tvTitle.text = model.fileName
        }
        tvSubTitle.text = FileSizeUtil.getSize(model.fileSize)
        // 1: apk, 3: video, 4: audio, 6: other files
        when (model.fileType) {
            1 -> {
                if (!StringUtils.isEmpty(model.thumbFilePath)) {
                    GlideUtils.loadImageByPath(context, model.thumbFilePath, ivIcon)
                } else {
                    ivIcon.setImageResource(R.drawable.list_ic_apk)
                }
            }
            3 -> {
                if (!StringUtils.isEmpty(model.thumbFilePath)) {
                    GlideUtils.loadImageByPath(context, model.thumbFilePath, ivIcon)
                } else {
                    ivIcon.setImageResource(R.drawable.list_ic_video)
                }
            }
            4 -> {
                if (!StringUtils.isEmpty(model.thumbFilePath)) {
                    GlideUtils.loadImageByPath(context, model.thumbFilePath, ivIcon)
                } else {
                    ivIcon.setImageResource(R.drawable.file_ic_music)
                }
            }
            6 -> {
                ivIcon.setImageResource(R.drawable.list_ic_files)
            }
        }
        ivSelImg.visibility = View.VISIBLE
        ivSelImg.isSelected = model.isSelect
        val layoutParams = ivSelImg.layoutParams as LayoutParams
        layoutParams.marginEnd = DisplayUtil.dp2px(18f)
        ivSelImg.layoutParams = layoutParams
    }

    // Uses a 20dp end margin, 2dp more than the setData overloads, and has the same params
    // requirement.
    fun setRightIcon(resourceId: Int) {
        ivSelImg.visibility = View.VISIBLE
        ivSelImg.setImageResource(resourceId)
        val layoutParams = ivSelImg.layoutParams as LayoutParams
        layoutParams.marginEnd = DisplayUtil.dp2px(20f)
        ivSelImg.layoutParams = layoutParams
    }
}
