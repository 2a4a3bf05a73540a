/*
 * Shows one transfer-list row for a ChangeMachineFileModel. Every constructor ends in the
 * three-argument one, whose init inflates item_l3_1_2 into this LinearLayout, so the synthetic
 * view references in setData exist before any data is bound. setData fills the title and icon from
 * fileType and shows the status view that matches fileStatus. It then writes the size text and bar
 * from the model's lists and progress value. The caller's cancel callback is reached only through
 * tvTranshing while the status is 1.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.SpanStringUtil
import kotlinx.android.synthetic.main.item_l3_1_2.view.*

/**
 * 传输列表项，底部为进度条加进度展示
 */
class L3_1_2View : LinearLayout {

    // Passes null attributes and style 0 down the chain, so inflation happens once, in the
    // three-argument constructor.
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
        // Inflating with this as the root attaches the layout to the row, where the synthetic
        // references in setData look their views up.
        LayoutInflater.from(context).inflate(R.layout.item_l3_1_2, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setData(
        model: ChangeMachineFileModel,
        itemCancleClick: (changeMachieModel: ChangeMachineFileModel) -> Unit
    ) {
        var title = ""
        // fileType values other than 1 to 6 leave the title empty and the icon as the last bind
        // set it.
        when (model.fileType) {
            1 -> {
                title = context.getString(R.string.text_apps)
                ivIcon.setImageResource(R.drawable.list_ic_folder)
            }
            2 -> {
                title = context.getString(R.string.text_photos)
                ivIcon.setImageResource(R.drawable.list_ic_picture)
            }
            3 -> {
                title = context.getString(R.string.text_videos)
                ivIcon.setImageResource(R.drawable.list_ic_video)
            }
            4 -> {
                title = context.getString(R.string.text_audio)
                ivIcon.setImageResource(R.drawable.list_ic_video)
            }
            5 -> {
                title = context.getString(R.string.text_contact)
                ivIcon.setImageResource(R.drawable.list_ic_contacts)
            }
            6 -> {
                title = context.getString(R.string.text_files)
                ivIcon.setImageResource(R.drawable.list_ic_files)
            }
        }
        // The count suffix, e.g. "(12)", is appended to the title and also passed on its own to
        // SpanStringUtil.highlight as the part to style, with a color string and a size.
        var ext = "(" + model.totalCount + ")"
        var titleText = SpanStringUtil.highlight(title + ext, ext, "#80000000", 12)
        tvTitle.text = titleText
        // Each known status hides the other two status views; statuses other than 1 to 3 leave all
        // three as the last bind set them.
        when (model.fileStatus) {
            //传输中
            1 -> {
                ivFinish.visibility = View.GONE
                tvCancel.visibility = View.GONE
                tvTranshing.visibility = View.VISIBLE
                // The listener captures this model, so the callback receives the row's current
                // item.
                tvTranshing.setOnClickListener {
                    itemCancleClick.invoke(model)
                }

            }
            //成功
            2 -> {
                tvTranshing.visibility = View.GONE
                tvCancel.visibility = View.GONE
                ivFinish.visibility = View.VISIBLE
            }
            //已取消
            3 -> {
                ivFinish.visibility = View.GONE
                tvTranshing.visibility = View.GONE
                tvCancel.visibility = View.VISIBLE
                tvCancel.text = context.getString(R.string.text_cancelled)
            }
        }

        // Both sums start at 0, so empty lists give a zero size; selected files of 2 and 3 bytes
        // with a total of 10 give getSize(5)/getSize(10).
        var totalSize = 0L
        var selelctSize = 0L
        model.selectList.forEach {
            selelctSize += it.fileSize
        }
        model.totalList.forEach {
            totalSize += it.fileSize
        }
        tvProgressL3.text = FileSizeUtil.getSize(selelctSize) + "/" + FileSizeUtil.getSize(
            totalSize
        )
        // The stored progress is multiplied by 100 before toInt truncates it, so 0.256 sets the
        // bar to 25.
        pbProgressL3.progress = (model.progress * 100).toInt()

    }
}
