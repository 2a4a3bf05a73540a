/*
 * Pairs an iamgePath and name with an unRead count; all three are nullable.
 */
package com.cylerix.android.keepdrop.data.net.model

data class LocalItem(var iamgePath: String?, var name: String?, var unRead: Int?) : java.io.Serializable
