/*
 * Shows one downloadable app entry: a title, a round icon, a struck-through file size, and a play
 * button. The play button opens the app if its package is installed and otherwise installs the APK
 * from the model's filePath. Every constructor chains to the three-argument one, so the layout is
 * inflated before setData can reach its child views. A null model hides the whole entry.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.ToastUtils
import com.blankj.utilcode.util.StringUtils
import kotlinx.android.synthetic.main.item_ad_3.view.*

class Ad_3View : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // The two shorter constructors delegate here, so init runs exactly once whichever constructor
    // the framework or code uses.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    fun init(context: Context) {
        // Inflating with this as the root attaches item_ad_3's children directly to this layout,
        // and the synthetic view references such as tvFileSize are looked up from there.
        LayoutInflater.from(this.context).inflate(R.layout.item_ad_3, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        // Strike through the file size text
        tvFileSize.paint.flags = tvFileSize.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun setData(title: String, subTitle: String, isSelect: Boolean) {

    }

    // GONE (not INVISIBLE) removes the entry from layout when model is null. A later non-null
    // model sets it back to VISIBLE, which matters when the view is reused. The default empty
    // event skips the statistics call in the click handler.
    fun setData(model: SilentPackageModel?, event: String = "") {
        if (model == null) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }
        // A null name or icon leaves the text or image from any earlier call in place rather than
        // clearing it.
        model.name?.run {
            tvAdName.text = this
        }
        model.icon?.run {
            GlideUtils.loadCircleImage(ivAdIcon, this, 12)
        }
        tvFileSize.text = FileSizeUtil.getSize(model.fileSize)

        // The play listener is attached only when filePath is non-empty; otherwise any listener
        // tvAdPlay already had is cleared.
        if (!StringUtils.isEmpty(model.filePath)) {
            tvAdPlay.setOnClickListener {
                if (!StringUtils.isEmpty(event)) {
                    // The event is recorded before the launch or install and only when a non-empty
                    // event name was passed to setData.
                    UpEventUtil.onClickEvent(event, model.id.toString(), context)
                }
                // Launch the app if it is installed, otherwise install the downloaded apk
                if (ApkUtil.checkApkExist(context, model.packageName)) {
                    // getLaunchIntentForPackage returns null for a package with no launchable
                    // activity, which is why the toast branch exists.
                    val intent = context.packageManager.getLaunchIntentForPackage(model.packageName)
                    if (intent != null) {
                        context.startActivity(intent)
                    } else {
                        ToastUtils.showLongToast(R.string.text_open_failed)
                    }
                } else {
                    AppUtil.installApk(context, model.filePath)
                }
            }
        } else {
            tvAdPlay.setOnClickListener(null)
        }
    }

}
