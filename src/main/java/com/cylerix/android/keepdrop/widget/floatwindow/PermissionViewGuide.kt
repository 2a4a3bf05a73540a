/*
 * Floating guide view that keeps the caller's mode and uses the guide layout. Each time it is
 * shown, its close button is wired either to play the base dismiss animation or to close at once,
 * depending on canOpenFloatGuide.
 */
package com.cylerix.android.keepdrop.widget.floatwindow

import android.content.Context
import android.widget.ImageView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.clean.canOpenFloatGuide

class PermissionViewGuide(context: Context, mode: Int) : PermissionViewBase(context, mode) {

    override fun show() {
        super.show()

        findViewById<ImageView>(R.id.ivClosePermission).setOnClickListener {
            if (canOpenFloatGuide()) {
                showDismissAnim()
            } else {
                closeFloatView()
            }
        }
    }

    override val layoutHeight: Int
        get() = context.resources.getDimensionPixelOffset(R.dimen.height_guide_permission)

    override fun getLayoutResourceId(): Int {
        return R.layout.view_permission_guide
    }
}
