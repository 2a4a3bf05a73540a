/*
 * Shows one import-list row for a ChangeMachineFileModel, built the same way: every constructor
 * reaches init, which inflates item_l3_1_3 before setData touches its views. setData first resets
 * the optional views. Then fileType chooses the title and icon, and decides whether the
 * not-installed note or the tvInput action appears. The title gets the total count suffix, and the
 * subtitle shows the summed size of totalList.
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
import kotlinx.android.synthetic.main.item_l3_1_3.view.*

/**
 * 导入列表项，应用类型时显示未安装数量
 */
class L3_1_3View : LinearLayout {

    // Passes null attributes and style 0 down the chain, so only the three-argument constructor
    // calls init.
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
        LayoutInflater.from(context).inflate(R.layout.item_l3_1_3, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setData(model: ChangeMachineFileModel, itemInputClick: (ChangeMachineFileModel) -> Unit) {
        // All optional views are hidden first, so a reused row keeps none of its previous model's
        // state. Only the apps type can show tvInstall again, only the contacts type tvInput, and
        // ivFinish stays hidden here.
        tvInstall.visibility = View.GONE
        tvInput.visibility = View.GONE
        ivFinish.visibility = View.GONE
        var title = ""
        // fileType values outside 1 to 6 keep an empty title and whatever icon the row had last.
        when (model.fileType) {
            1 -> {
                title = context.getString(R.string.text_apps)
                ivIcon.setImageResource(R.drawable.list_ic_folder)
                // The note appears only when selectCount differs from totalCount; its number is
                // totalCount minus selectCount, e.g. 10 and 7 give 3.
                if (model.selectCount != model.totalCount) {
                    tvInstall.visibility = View.VISIBLE
                    tvInstall.text = String.format(
                        context.getString(R.string.tip_not_installed_num),
                        model.totalCount - model.selectCount
                    )
                }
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
                tvInput.visibility = View.VISIBLE
            }
            6 -> {
                title = context.getString(R.string.text_files)
                ivIcon.setImageResource(R.drawable.list_ic_files)
            }
        }

        // The listener is set for every type and captures this model, but a GONE view takes no
        // taps, so only the contacts type can trigger itemInputClick.
        tvInput.setOnClickListener { itemInputClick.invoke(model) }
        // As in the transfer row, the "(count)" suffix is both appended to the title and passed to
        // SpanStringUtil.highlight as the span to style.
        var ext = "(" + model.totalCount + ")"
        var titleText = SpanStringUtil.highlight(title + ext, ext, "#80000000", 12)
        tvTitle.text = titleText
        // An empty totalList leaves the total at 0, so the subtitle shows getSize(0).
        var totalSize = 0L
        if (model.totalList.isNotEmpty()) {
            model.totalList.forEach {
                totalSize += it.fileSize
            }
        }
        tvSubTitle.text = FileSizeUtil.getSize(totalSize)
    }
}
