/*
 * Supplies a Flutter platform view that shows the no-network layout, whose openNet text opens the
 * wireless settings when tapped. The layout is inflated once in the constructor, and getView
 * returns that same instance each time.
 */
package com.cylerix.android.keepdrop.flutter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.util.NetworkUtils
import io.flutter.plugin.platform.PlatformView

class FlutterPluginNoNetPlatformView(context: Context) : PlatformView {
    private val view: View = LayoutInflater.from(context).inflate(R.layout.fragment_no_net, null)
    var openNetTv: TextView? = null
    override fun getView(): View {
        return view
    }

    override fun dispose() {

    }

    init {
        openNetTv = view.findViewById(R.id.openNet) as TextView?
        openNetTv?.setOnClickListener {
            NetworkUtils.openWirelessSettings()
        }
    }
}
