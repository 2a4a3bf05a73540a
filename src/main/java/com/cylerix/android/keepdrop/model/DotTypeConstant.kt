/*
 * Keeps two string constants in a companion object, so callers read them without an instance.
 */
package com.cylerix.android.keepdrop.model

open class DotTypeConstant {

    companion object {
        const val REPORT_UPDATE = "_UDN"

        const val REPORT_INVITATION = "IVT"
    }
}
