/*
 * Base for socket message bodies; each new instance sets fromDeviceId from
 * IdManager.getTranferId().
 */
package com.cylerix.android.keepdrop.socket.model.body

import com.cylerix.android.keepdrop.manager.IdManager

open class SocketBodyBase {
    var fromDeviceId: String = IdManager.getTranferId()
}
