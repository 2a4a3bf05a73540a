/*
 * Shows the receive side of a hotspot transfer. The constructor inflates the layout, loads the
 * user's avatar circle-cropped and starts a spinning loading indicator. setApName then hides the
 * loading area and shows a QR code. The code encodes the hotspot name, the local IP, fixed port
 * 8222, the transfer id, the password and the device name, and the name and password also appear
 * as text labels.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.QRCodeUtil
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syvitia.common.DisplayUtil
import kotlinx.android.synthetic.main.layout_receive_qrcode.view.*

class ReceiveQRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_receive_qrcode, this)
        // With no avatar the image view keeps whatever the layout gives it.
        val headPortrait = PersonUtil.getHeadPortrait(context)
        if (headPortrait != null) {
            Glide.with(context).load(headPortrait).apply(RequestOptions.bitmapTransform(CircleCrop())).into(
                ivReceiveIcon
            )
        }
        // The spinner starts in the constructor, so the loading state shows until setApName is
        // called.
        startAnim()
    }

    fun startAnim() {
        // The loading indicator turns once every 2000 ms about its centre, repeating without end.
        val animation = RotateAnimation(0f,
            359f,
            Animation.RELATIVE_TO_SELF, 0.5f,  // 中心点：相对于自身
            Animation.RELATIVE_TO_SELF, 0.5f)
        animation.interpolator = LinearInterpolator()
        animation.duration = 2000
        animation.repeatCount = Animation.INFINITE
        animation.fillAfter = true
        receiveLoading.animation = animation
    }

    fun setApName(strApName: String?, strPwd: String?) {
        llLoading.visibility = GONE
        this.llQrCode.visibility = VISIBLE
        val selfDevice = SocketConnectApi.getSelfDevice()
        // String concatenation turns a null name, password or device into the text "null" inside
        // the URI, so the QR code is built even when values are missing.
        val uri = ("http://share.example?flag=8#EF!&wifi=" + strApName + "&ip=" + WifiInfoManager.getIp()
                + "&port=8222&os=1&uuid=" + IdManager.getTranferId()
                + "&pass=" + strPwd + "&name=" + selfDevice?.name)
        // the hotspot password is masked in the log
        LogUtils.i("ReceiveQRCodeView", "setQRCode:" + uri.replace("&pass=$strPwd&", "&pass=***&"))
        // The QR code is drawn 180 dp square in black on white; if no bitmap comes back, the image
        // view keeps its earlier content.
        val bitmap = QRCodeUtil.creatQRCode(uri, DisplayUtil.dp2px(180f), Color.BLACK, Color.WHITE)
        bitmap?.let { this.ivReceiveQRCode.setImageBitmap(it) }

        // A null name or password leaves its label unchanged, even though the QR code still
        // carries "null".
        strApName?.let { this.tvReceiveApName.text = it }
        // The password label is the localized prefix followed by the raw password.
        strPwd?.let { this.tvReceivePsw.text = context.getString(R.string.text_wifi_password_colon) + it }
    }

}
