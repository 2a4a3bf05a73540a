/*
 * Holds a keep-alive message: a fixed type string plus IdManager.getTranferId(), read when each
 * instance is created.
 */
package com.cylerix.android.keepdrop.socket.udp

import com.cylerix.android.keepdrop.manager.IdManager

class KeepAlivePkg {

    var type = "keep_alive"

    var deviceId = IdManager.getTranferId()

}
