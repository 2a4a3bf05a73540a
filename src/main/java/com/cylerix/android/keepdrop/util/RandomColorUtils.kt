package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.R
import kotlin.random.Random

object RandomColorUtils {
    private val COLORS = intArrayOf(R.color.c2, R.color.c10, R.color.progress_circle_color_normal, R.color.progress_circle_uncover)

    /**
     * A random light colour resource id, for image placeholders.
     */
    @JvmStatic
    fun getRandomColor(): Int = COLORS[Random.nextInt(COLORS.size)]
}
