/*
 * Shows the no-network placeholder for the game screen. The layout is inflated once in onCreate.
 * onCreateView then gives its openNet text a click handler that opens the wireless settings and
 * returns that same view on every call.
 */
package com.cylerix.android.keepdrop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.util.NetworkUtils

class GameNoNetFragment : BaseFragment() {
    var notNet: View? = null
    var openNetTv: TextView? = null
    var TAG: String = "GameFragment"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notNet = LayoutInflater.from(context).inflate(R.layout.fragment_game_no_net, null)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        openNetTv = notNet?.findViewById(R.id.openNet) as TextView?
        openNetTv?.setOnClickListener {
            NetworkUtils.openWirelessSettings()
        }
        return notNet
    }
}
