/*
 * Carries one message and its sender; the SocketMsgBody constructor copies only the id and
 * content, leaving both device fields empty.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.model.body.SocketMsgBody

class SocketMessage{
    //消息id
    var msgId = ""
    //消息内容
    var msgContent = ""
    //发送消息的设备id
    var devicedId = ""
    //发送消息的设备name
    var deviceName = ""
    constructor(){

    }
    constructor(socketMsgBody: SocketMsgBody){
        this.msgId = socketMsgBody.msgId
        this.msgContent = socketMsgBody.msgContent
    }
}
