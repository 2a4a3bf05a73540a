/*
 * Base for bottom-anchored, non-focusable floating views whose height depends on a mode given at
 * construction. The constructor stores the mode and then sizes the window params. Subclasses
 * supply the layout through getLayoutResourceId and the normal-mode height through layoutHeight.
 * Back presses close the view, and showDismissAnim shows it, shrinks and fades it, then closes it.
 */
package com.cylerix.android.keepdrop.widget.floatwindow

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseFloatView
import com.cylerix.android.keepdrop.util.DeviceUtils

abstract class PermissionViewBase : BaseFloatView {

    var mode = MODE_NORMAL

    constructor(context: Context, mode: Int) : super(context) {
        this.mode = mode
        init()
    }

    override fun getLayoutResourceId(): Int {
        return 0
    }

    fun init() {
        // Assigning the flag replaces any flags already set on these params rather than adding to
        // them.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.gravity = Gravity.BOTTOM
        // MODE_NORMAL uses the subclass height; any other value, MODE_DISMISS included, takes the
        // full screen height.
        if (mode == MODE_NORMAL) {
            layoutParams.height = layoutHeight
        } else {
            layoutParams.height = DeviceUtils.getScreenHeight(context)
        }
    }

    /**
     * Read from the base constructor before subclass initializers run, so an override must not
     * depend on subclass fields.
     */
    abstract val layoutHeight: Int

    override fun onBackPress() {
        closeFloatView()
    }

    fun showDismissAnim() {
        super.show()
        // All five animators run on vgShow together for 1000ms: on a 1080x2400 screen it moves
        // 540px right and 1200px up while scaling to 20% and fading to transparent.
        val objectAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "translationY", 0f, -DeviceUtils.getScreenHeight(context) / 2f)
        val objectAnim1 = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "translationX", 0f, DeviceUtils.getScreenWidth(context) / 2f)
        val objectAnim2 = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "scaleX", 1.0f, 0.2f)
        val objectAnim3 = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "scaleY", 1.0f, 0.2f)
        val alphaAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "alpha", 1.0f, 0.0f)
        val set = AnimatorSet()
        set.playTogether(objectAnim, objectAnim1, alphaAnim, objectAnim2, objectAnim3)
        set.duration = 1000

        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator?) {

            }

            // The view closes only from here; a cancelled animator also reports end, so a cancel
            // still closes it.
            override fun onAnimationEnd(animator: Animator?) {
                closeFloatView()
            }

            override fun onAnimationCancel(animator: Animator?) {

            }

            override fun onAnimationStart(animator: Animator?) {

            }
        })
        set.start()
    }

    companion object {
        const val MODE_NORMAL = 0
        const val MODE_DISMISS = 1
    }


}
