/*
 * Plays a looping two-ring ripple: each ring fades out while growing from 1x to 8x over 3000 ms,
 * and the inner ring starts 1000 ms after the outer one. Only the outer animator's end listener
 * schedules the next cycle, 1000 ms later. For example, the outer ring runs from 0 to 3 s and the
 * inner ring from 1 to 4 s, then the next cycle starts at 4 s. stopAnim should be called before
 * startAnim is called again, because an earlier animator that is still running keeps its restart
 * listener.
 */
package com.cylerix.android.keepdrop.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cylerix.android.keepdrop.R

class FindAroundAnimView : RelativeLayout {
    /**
     * Set by findViewById in init, which every constructor calls, so these are non-null once
     * construction finishes.
     */
    private var ivEx: ImageView? = null
    private var ivIn: ImageView? = null
    private var animatorEx: ObjectAnimator? = null
    private var animatorIn: ObjectAnimator? = null
    /**
     * Kept as fields so the removeCallbacks calls in stopAnim match the exact Runnable instances
     * that were posted.
     */
    private val playIn = Runnable { playInAnim() }
    private val restart = Runnable { startAnim() }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.find_around_bg_anim, this)
        ivEx = findViewById(R.id.iv_anim_ex)
        ivIn = findViewById(R.id.iv_anim_in)
    }

    fun startAnim() {
        playExAnim()
        postDelayed(playIn, 1000)
    }

    /**
     * Each cycle creates new animators, so only the latest pair is cancelled here. The pending
     * steps are removed and the outer ring's listener is dropped first, so its end does not start
     * the next cycle.
     */
    fun stopAnim() {
        removeCallbacks(playIn)
        removeCallbacks(restart)
        animatorEx?.removeAllListeners()
        animatorEx?.cancel()
        animatorIn?.cancel()
    }

    private fun playExAnim() {
        // The four alpha keyframes are spread at fractions 0, 1/3, 2/3 and 1 of the animation: the
        // ring holds 0.2 for the first third, then drops to 0.1 and finally to 0.
        val pvh1 = PropertyValuesHolder.ofFloat("alpha", 0.2f, 0.2f, 0.1f, 0.0f)
        val pvh2 = PropertyValuesHolder.ofFloat("scaleX",  1.0f, 8f)
        val pvh3 = PropertyValuesHolder.ofFloat("scaleY",  1.0f, 8f)
        // The field is replaced every cycle, so stopAnim can reach only the most recent outer
        // animator.
        animatorEx = ObjectAnimator.ofPropertyValuesHolder(ivEx, pvh1, pvh2,pvh3)
        animatorEx?.run {
            duration = 3000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Restart the whole cycle shortly after the outer ripple ends
                    postDelayed(restart, 1000)
                }
            })
            start()
        }
    }

    private fun playInAnim() {
        val pvh1 = PropertyValuesHolder.ofFloat("alpha", 0.2f, 0.2f, 0.1f, 0.0f)
        val pvh2 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 8f)
        val pvh3 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 8f)
        // No listener here; the inner ring's timing follows from the delayed playIn post in
        // startAnim.
        animatorIn = ObjectAnimator.ofPropertyValuesHolder(ivIn, pvh1, pvh2,pvh3)
        animatorIn?.run {
            duration = 3000
            start()
        }
    }
}
