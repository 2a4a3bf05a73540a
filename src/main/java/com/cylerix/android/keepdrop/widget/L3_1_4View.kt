/*
 * Shows one row of local files for a LocalFileGroupModel. Its constructors funnel into init, which
 * inflates item_l3_1_4 before setData touches its views. setData writes the name and size. In edit
 * mode it shows a selection toggle, and otherwise a more button. fileType then picks the icon and
 * whether the more button calls back.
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
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import kotlinx.android.synthetic.main.item_l3_1_4.view.*

/**
 * 本机文件列表项
 */
class L3_1_4View : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }


    fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_l3_1_4, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setData(
        model: LocalFileGroupModel,
        onMoreClick: (LocalFileGroupModel, ImageView) -> Unit,
        onSelectClick: (LocalFileGroupModel) -> Unit
    ) {
        model.run {
            // A null fileName leaves the previous title in place.
            fileName?.let {
                tvTitle.text = it
            }
        }
        tvDuration.visibility = View.GONE
        // In edit mode the selection image shows isSelect through its selected state and reports
        // taps to onSelectClick; otherwise only the more button shows.
        if (model.isEidt) {
            ivMoreImg.visibility = View.GONE
            ivSelImg.visibility = View.VISIBLE
            ivSelImg.isSelected = model.isSelect
            ivSelImg.setOnClickListener {
                onSelectClick(model)
            }
        } else {
            ivMoreImg.visibility = View.VISIBLE
            ivSelImg.visibility = View.GONE
        }
        tvSubTitle.text = FileSizeUtil.getSize(model.fileSize)
        // The more listener is cleared first, so types 1 and 2 get no callback even when a reused
        // row had one; types 3, 4 and 6 set it again with this model and the button view.
        ivMoreImg.setOnClickListener(null)
        when (model.fileType) {
            2 -> {
                model.filePath
            }
            3 -> {
                // Only a non-null thumbFilePath is loaded into ivIcon; a null one leaves the icon
                // as it was.
                model.thumbFilePath?.let {
                    GlideUtils.loadImageByPath(context, it, ivIcon)
                }
                ivMoreImg.setOnClickListener {
                    onMoreClick(model, ivMoreImg)
                }
            }
            4 -> {
                ivIcon.setImageResource(R.drawable.file_ic_music)
                ivMoreImg.setOnClickListener {
                    onMoreClick(model, ivMoreImg)
                }
            }
            6 -> {
                ivIcon.setImageResource(R.drawable.list_ic_files)
                ivMoreImg.setOnClickListener {
                    onMoreClick(model, ivMoreImg)
                }
            }
            1 -> {
                ivIcon.setImageResource(R.drawable.list_ic_folder)

            }
        }
    }


}
