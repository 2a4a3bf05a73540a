/*
 * Gathers RequestAddImageModelItem entries in ids, a list that starts empty and is filled by
 * adding to it.
 */
package com.cylerix.android.keepdrop.data.net.model

class RequestAddImageModel {
    val ids: ArrayList<RequestAddImageModelItem> = arrayListOf()

}
