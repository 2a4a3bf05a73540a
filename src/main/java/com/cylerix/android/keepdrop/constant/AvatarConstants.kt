/*
 * String prefixes "id:" and "path:" shared as compile-time constants through a companion object.
 */
package com.cylerix.android.keepdrop.constant

class AvatarConstants {
    companion object{
        const val PREFIX_ID = "id:"
        const val PREFIX_PATH = "path:"
    }
}
