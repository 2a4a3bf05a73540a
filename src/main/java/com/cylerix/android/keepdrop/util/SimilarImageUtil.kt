/*
 * Counts the positions at which two fingerprint strings differ, walking the length of s1; s2 must
 * be at least that long, or indexing throws.
 */
package com.cylerix.android.keepdrop.util

class SimilarImageUtil {
    companion object {
        fun diff(s1: String, s2: String): Int {
            val img1 = s1.toCharArray()
            val img2 = s2.toCharArray()
            var diff = 0
            for (i in img1.indices) {
                if (img1[i] != img2[i]) {
                    diff++;
                }
            }
            return diff
        }
    }
}
