/*
 * Base class that gives each subclass a body length, a version and a sender device id.
 */
package com.cylerix.android.keepdrop.socket.model.header

import com.cylerix.android.keepdrop.manager.IdManager

open class SocketHeadBase {
    var bodyLength: Long = 0

    var version = VERSION

    /**
     * Filled from IdManager when each header is constructed.
     */
    var fromDeviceId: String = IdManager.getTranferId()

    companion object {
        const val VERSION = "1.1"
    }
}
