/*
 * Shows a prebuilt no-network screen whose openNet text opens the wireless settings through
 * NetworkUtils. The view is inflated once in onCreate, before onCreateView wires the click and
 * returns that same view.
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

class NoNetFragment : BaseFragment() {
    var TAG = "GameFragment"
    var notNet: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with a null parent, so the root's layout params are not applied here.
        notNet = LayoutInflater.from(context).inflate(R.layout.fragment_no_net, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        openNetTv = notNet?.findViewById(R.id.openNet) as TextView?
        openNetTv?.setOnClickListener { NetworkUtils.openWirelessSettings() }
        return notNet
    }

    var openNetTv: TextView? = null
}
