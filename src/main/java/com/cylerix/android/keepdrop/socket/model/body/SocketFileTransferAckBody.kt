package com.cylerix.android.keepdrop.socket.model.body

/**
 * The answer to a transfer request carries only fromDeviceId; the accept or refuse status goes in
 * its header.
 */
class SocketFileTransferAckBody : SocketBodyBase()
