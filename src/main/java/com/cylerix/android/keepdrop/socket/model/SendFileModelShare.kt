/*
 * Groups a transfer list of SendFileModel entries with a fromUUid string.
 */
package com.cylerix.android.keepdrop.socket.model

class SendFileModelShare() {
    //保存文件传送列表数据
    var modelList : ArrayList<SendFileModel>  = ArrayList()
    var fromUUid  = ""


}
