/*
 * Builds a vertical card, inflated from item_ad_1, that shows one SilentPackageModel ad. The card
 * has a full-width cover image, a bold description, a name, a round icon and a struck-through file
 * size. setData fills these views and wires the play button. A tap records the given event, then
 * opens the app if its package is installed, or else installs the APK at the model's filePath.
 * Passing null hides the whole card.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.ToastUtils
import com.blankj.utilcode.util.StringUtils
import com.syvitia.common.DisplayUtil

class Ad_1View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context,attrs,defStyleAttr) {
    init {
        init(context)
    }

    fun init(context: Context) {
        // With this as the root, the layout's views are attached directly under this LinearLayout,
        // so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_ad_1, this)

        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        var ad_desc = findViewById<AppCompatTextView>(R.id.tvAdDesc)
        var tf = ad_desc.paint
        // Fake bold thickens the drawn stroke without needing a bold typeface.
        tf.isFakeBoldText = true


        var tv_ad_size = findViewById<AppCompatTextView>(R.id.tvFileSize);
        var paint = tv_ad_size.paint
        // Strike-through is added on top of the paint flags already set.
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

    }

    /**
     * event defaults to empty, in which case taps are not logged.
     */
    fun setData(data: SilentPackageModel?, event: String = "") {
        if (data == null) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // The cover keeps a 9:5 width-to-height ratio at full screen width: 1080 px wide gives
            // 1080 * 5 / 9 = 600 px high.
            var width = DisplayUtil.getScreenWidth()
            findViewById<RelativeLayout>(R.id.llCover).layoutParams.width = width
            findViewById<RelativeLayout>(R.id.llCover).layoutParams.height = (width * 5.0f / 9.0f).toInt()
            findViewById<AppCompatImageView>(R.id.ivAdCover).layoutParams.width = width
            findViewById<AppCompatImageView>(R.id.ivAdCover).layoutParams.height = (width * 5.0f / 9.0f).toInt()

            // Null fields are skipped, so their views keep whatever they showed before; a reused
            // card can still show the previous ad's text or images.
            data.coverUrl?.let { it ->
                GlideUtils.loadImageByPath(context, it, findViewById<AppCompatImageView>(R.id.ivAdCover))
            }
            data.desc?.let {
                findViewById<AppCompatTextView>(R.id.tvAdDesc).text = it
            }
            data?.name?.let {
                findViewById<AppCompatTextView>(R.id.tvAdName).text = it
            }
            data.icon?.let {
                GlideUtils.loadCircleImage(findViewById<AppCompatImageView>(R.id.ivAdIcon), it, 8)
            }
            findViewById<AppCompatTextView>(R.id.tvFileSize).text = FileSizeUtil .getSize(data.fileSize)
            // With an empty filePath the listener is cleared, so nothing here can be
            // installed.
            if (!StringUtils.isEmpty(data.filePath)) {
                findViewById<AppCompatTextView>(R.id.tvAdPlay).setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        // The click is logged with the ad's id before the launch or install.
                        if (!StringUtils.isEmpty(event)) {
                            UpEventUtil.onClickEvent(event, data.id.toString(), context)
                        }
                        // An installed package is launched. If it has no launch intent, a toast is
                        // shown and nothing is installed over it.
                        if (ApkUtil.checkApkExist(context, data.packageName)) {
                            val intent = context.packageManager.getLaunchIntentForPackage(data.packageName)
                            if (intent != null) {
                                context.startActivity(intent)
                            } else {
                                ToastUtils.showLongToast(R.string.text_open_failed)
                            }
                        } else {
                            // Not installed: install from the file at filePath, which the outer
                            // check guarantees is non-empty.
                            AppUtil.installApk(context, data.filePath)
                        }
                    }

                })
            } else {
                findViewById<AppCompatTextView>(R.id.tvAdPlay).setOnClickListener(null)
            }
        }
    }

    fun setData(title: String, subTitle: String, isSelect: Boolean) {
    }
}
