/*
 * Acknowledgement body that holds one status item for each entry in items.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketSlienceGetInfoAckBody: SocketBodyBase(){
    var items = arrayListOf<SocketSlienceGetInfoAckBodyItem>()
}
