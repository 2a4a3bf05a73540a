/*
 * Wraps VedioPageModel.VedioItem entries in one serializable holder object.
 */
package com.cylerix.android.keepdrop.data.net.model

class RecentPlayVedio(var vedioItems: ArrayList<VedioPageModel.VedioItem>) : java.io.Serializable {
    private val serialVersionUID = 1L
}
