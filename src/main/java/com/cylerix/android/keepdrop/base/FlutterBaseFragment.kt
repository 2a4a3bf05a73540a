/*
 * Flutter fragment base that sets TAG to the runtime class name and sends click events through
 * upLoadEvent.
 */
package com.cylerix.android.keepdrop.base

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import io.flutter.embedding.android.FlutterFragment

open class FlutterBaseFragment : FlutterFragment() {
    val TAG: String = javaClass.name

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }
    /**
     * Passes the host activity as the context; the nullable cast lets null through when the
     * fragment is detached.
     */
    open fun upLoadEvent( event: String) {
        UpEventUtil.onClickEvent(event, activity as Context?)
    }
}
