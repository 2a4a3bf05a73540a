/*
 * Contract that maps an image path to a string through getImgFinger.
 */
package com.cylerix.android.keepdrop.util

interface ISimilarAlgorithm {
    fun getImgFinger(imagePath: String): String
}
