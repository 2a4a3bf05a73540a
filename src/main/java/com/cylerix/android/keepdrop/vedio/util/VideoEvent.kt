/*
 * Holds a mutable event type and video item, set through chained with-methods; the type stays at
 * -1 until withType is called.
 */
package com.cylerix.android.keepdrop.vedio.util

import com.cylerix.android.keepdrop.data.net.model.VedioPageModel

class VideoEvent {
    var type = -1
    var data : VedioPageModel.VedioItem? = null

    /**
     * Both with-methods change this instance and return it, so calls can be chained, for example
     * VideoEvent().withType(TYPE_REPORT).withData(item).
     */
    fun withData(data: VedioPageModel.VedioItem) : VideoEvent {
        this.data = data
        return this
    }

    fun withType(type: Int) : VideoEvent {
        this.type = type
        return this
    }

    companion object {
        /**
         * Its value is 3, and the private setter stops code outside this class from changing it.
         */
        var TYPE_REPORT = 3
            private set
    }

}
