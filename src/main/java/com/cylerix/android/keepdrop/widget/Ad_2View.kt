/*
 * Builds a compact card, inflated from item_ad_2, that shows one SilentPackageModel ad. It has a
 * name, a description, a round icon and a struck-through file size, but no cover image. setData
 * fills these views and sets the play button. A tap logs the given event, then opens the app when
 * installed or else installs the APK at filePath. Passing null hides the card.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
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

class Ad_2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context,attrs,defStyleAttr) {
    init {
        init(context)
    }

    fun init(context: Context) {
        // With this as the root, the layout's views are attached directly under this view, so
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.item_ad_2, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL

        var tv_ad_size = findViewById<AppCompatTextView>(R.id.tvFileSize);
        var paint = tv_ad_size.paint
        // Adds strike-through while keeping the existing paint flags.
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

    }

    /**
     * event has no default here; an empty string turns off click logging.
     */
    fun setData(data: SilentPackageModel?,event: String) {
        if (data == null) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // Null fields are skipped, so a reused card keeps the previous ad's text or icon for
            // them.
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
            // Without a filePath the listener is removed, so a reused card cannot act on a
            // previous ad's package or file.
            if (!StringUtils.isEmpty(data.filePath)) {
                findViewById<AppCompatTextView>(R.id.tvAdPlay).setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        if(!StringUtils.isEmpty(event)) {
                            UpEventUtil.onClickEvent(event,data.id.toString(),context)
                        }
                        // An installed package is launched, or a toast is shown if it has no
                        // launch intent.
                        if (ApkUtil.checkApkExist(context, data.packageName)) {
                            var intent = context.packageManager.getLaunchIntentForPackage(data.packageName)
                            if (intent != null) {
                                context.startActivity(intent)
                            } else {
                                ToastUtils.showLongToast(R.string.text_open_failed)
                            }
                        } else {
                            // Not installed: install from filePath, which the outer check
                            // guarantees is non-empty.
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
