/*
 * Shows one summary row per file category of a ChangeMachineFileModel. Its fileType picks the icon
 * and label, and the row also shows a "(selected/total)" count, a selection mark and a detail link
 * that calls back. setSelImage flips the mark without rebinding.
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
import kotlinx.android.synthetic.main.item_l3_1_1.view.*

class L3_1_1View : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.item_l3_1_1, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setData(model: ChangeMachineFileModel, itemDetailClick: (ChangeMachineFileModel) -> Unit) {
        // Reset first because only the contacts case hides it; without this, a reused row that
        // once showed contacts would keep the link hidden.
        tvDetail.visibility = View.VISIBLE
        // Stays empty for a fileType outside 1 to 6, which leaves the title blank and the icon
        // unchanged.
        var tvId = ""
        // 1: apps, 2: photos, 3: videos, 4: audio, 5: contacts, 6: files
        when (model.fileType) {
            1 -> {
                tvId = context.getString(R.string.text_apps)
                ivIcon.setImageResource(R.drawable.file_ic_app)
            }

            4 -> {
                tvId = context.getString(R.string.text_audio)
                ivIcon.setImageResource(R.drawable.list_ic_music)
            }
            5 -> {
                tvId = context.getString(R.string.text_contact)
                ivIcon.setImageResource(R.drawable.list_ic_contacts)
                tvDetail.visibility = View.GONE
            }
            2 -> {
                tvId = context.getString(R.string.text_photos)
                ivIcon.setImageResource(R.drawable.list_ic_picture)
            }
            3 -> {
                tvId = context.getString(R.string.text_videos)
                ivIcon.setImageResource(R.drawable.list_ic_video)
            }
            6 -> {
                tvId = context.getString(R.string.text_files)
                ivIcon.setImageResource(R.drawable.list_ic_files2)
            }
        }
        // Set on every bind, so the click passes the model shown now.
        tvDetail.setOnClickListener {
            itemDetailClick(model)
        }
        // With selectCount 3 and totalCount 10, this reads "(3/10)".
        tvSubTitle.text = "(${model.selectCount}/${model.totalCount})"
        tvTitle.text = tvId
        ivSelImg.isSelected = model.isSelect
    }

    // Changes only the selection mark, leaving the texts, icon and listener alone.
    fun setSelImage(isSelected: Boolean) {
        ivSelImg.isSelected = isSelected
    }
}
