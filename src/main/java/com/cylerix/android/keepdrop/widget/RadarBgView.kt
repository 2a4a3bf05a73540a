/*
 * Builds a radar-style backdrop by inflating a layout that holds a whirl image and three ring
 * images, then animating them. startAnim spins the whirl forever and starts the rings one after
 * another, each scaling up and fading out on a repeating 2000 ms cycle. Inflation happens in the
 * constructor, so the views exist before startAnim runs. The animators and the two delayed
 * Runnables are kept in fields so onDetachedFromWindow can cancel the same instances that
 * startAnim created or posted.
 */
package com.cylerix.android.keepdrop.widget

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.cylerix.android.keepdrop.R

class RadarBgView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private var animatorRadar1: ObjectAnimator?  = null
    private var animatorRadar2: ObjectAnimator?  = null
    private var animatorRadar3: ObjectAnimator?  = null

    private var ivRadarWhirl: ImageView? = null
    /**
     * These Runnables are kept as fields because removeCallbacks only removes the exact instances
     * that were posted; a new lambda each time could not be cancelled.
     */
    private val radar2 = Runnable { playInRadar2() }
    private val radar3 = Runnable { playInRadar3() }
    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_radar_bg, this)
        ivRadarWhirl = findViewById<ImageView>(R.id.ivRadarWhirl)
    }

    fun startAnim() {
        playRotateAnimation()
        playInRadar1()
        // The rings start at 0, 700 and 1400 ms inside a 2000 ms cycle, so they stay spread
        // roughly a third of a cycle apart for as long as they repeat.
        postDelayed(radar2, 700)
        postDelayed(radar3, 1400)
    }

    /**
     * The rings repeat without end, so they and the pending ring starts are cancelled when the
     * view leaves its window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(radar2)
        removeCallbacks(radar3)
        animatorRadar1?.cancel()
        animatorRadar2?.cancel()
        animatorRadar3?.cancel()
        ivRadarWhirl?.clearAnimation()
    }


    fun playRotateAnimation() {
        // The whirl turns about its own centre through one revolution every 7000 ms at constant
        // speed, and repeats without end.
        val rotateAnimation = RotateAnimation(0f,
            359f,
            Animation.RELATIVE_TO_SELF, 0.5f,  // 中心点：相对于自身
            Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator() // 设置匀速旋转
        rotateAnimation.duration = 7000
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.fillAfter = true

        // The animation is assigned rather than started directly, so it begins when the view is
        // next drawn.
        ivRadarWhirl?.animation = rotateAnimation
    }

    private fun playInRadar1() {
        // The four alpha values fall at 0, 1/3, 2/3 and the end of the progress, so the ring holds
        // 0.3 for two thirds of the cycle and fades to 0 in the last third while it grows tenfold,
        // from 0.2 to 2.0.
        val alphaPCH = PropertyValuesHolder.ofFloat("alpha", 0.3f, 0.3f, 0.3f, 0.0f)
        val scaleXPCH = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 2.0f)
        val scaleYPCH = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 2.0f)
        // The old animator is cancelled before it is replaced, so calling startAnim again leaves
        // only one animator driving this ring.
        animatorRadar1?.cancel()
        animatorRadar1 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.ivRadarPic1), alphaPCH, scaleXPCH, scaleYPCH)

        animatorRadar1!!.duration = 2000
        animatorRadar1!!.repeatCount = ValueAnimator.INFINITE
        animatorRadar1!!.repeatMode = ValueAnimator.INFINITE
        animatorRadar1!!.start()
    }


    /**
     * Runs like ring one but on the second ring image; it is started 700 ms late through the
     * posted radar2 Runnable.
     */
    private fun playInRadar2() {
        val alphaPCH = PropertyValuesHolder.ofFloat("alpha", 0.3f, 0.3f, 0.3f, 0.0f)
        val scaleXPCH = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 2.0f)
        val scaleYPCH = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 2.0f)
        animatorRadar2?.cancel()
        animatorRadar2 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.ivRadarPic2), alphaPCH, scaleXPCH, scaleYPCH)
        animatorRadar2!!.duration = 2000
        animatorRadar2!!.repeatCount = ValueAnimator.INFINITE
        animatorRadar2!!.repeatMode = ValueAnimator.INFINITE
        animatorRadar2!!.start()
    }


    /**
     * Runs like ring one but on the third ring image; it is started 1400 ms late through radar3.
     */
    private fun playInRadar3() {
        val alphaPCH = PropertyValuesHolder.ofFloat("alpha", 0.3f, 0.3f, 0.3f, 0.0f)
        val scaleXPCH = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 2.0f)
        val scaleYPCH = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 2.0f)
        animatorRadar3?.cancel()
        animatorRadar3 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.ivRadarPic3), alphaPCH, scaleXPCH, scaleYPCH)

        animatorRadar3!!.duration = 2000
        animatorRadar3!!.repeatCount = ValueAnimator.INFINITE
        animatorRadar3!!.repeatMode = ValueAnimator.INFINITE
        animatorRadar3!!.start()
    }

}
