/*
 * Joins any number of byte arrays, in argument order, into one new array. With no arguments it
 * returns an empty array.
 */
package com.cylerix.android.keepdrop.util

class ByteUtil {
    companion object {
        fun comBineByteArray(vararg byteArrays: ByteArray): ByteArray {
            val set = ArrayList<Byte>()
            for (byteArray in byteArrays) {
                set.addAll(byteArray.toList())
            }
            return set.toByteArray()
        }

    }
}
