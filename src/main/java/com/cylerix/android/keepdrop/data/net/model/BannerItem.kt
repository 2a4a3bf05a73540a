/*
 * One banner entry; every field is mutable and nullable, and Serializable allows Java
 * serialization.
 */
package com.cylerix.android.keepdrop.data.net.model

import java.io.Serializable

data class BannerItem(
    var gameId: Int?,
    var bannerUrl: String?,
    var iconUrl: String?,
    var url: String?,
    var urlType: Int?,
    var name: String?,
    var desc: String?
) : Serializable
