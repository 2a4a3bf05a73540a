/*
 * Plain error record handed to transfer listeners; it has no supertype, so it is not a Throwable
 * and cannot be thrown.
 */
package com.cylerix.android.keepdrop.socket.business

class FileSendException {

    /**
     * Stays ERROR_CODE_UNKNOW unless the reporter assigns one of the companion codes.
     */
    var errorCode: Int = ERROR_CODE_UNKNOW
    var deviceId: String = ""

    companion object {
        const val ERROR_CODE_SOCKET = 0
        const val ERROR_CODE_UNKNOW = 1
        const val ERROR_CODE_PC_CLOSE = 2
    }
}
