/*
 * Describes one file to send. Assigning filePath fills in its MD5, display name and size from
 * disk, and a volatile status marks it normal, cancelled or complete.
 */
package com.cylerix.android.keepdrop.socket.model

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.Md5CaculateUtil

import java.io.File

open class SendFileModel {
    var fileId = ""
    var fileName = ""
    var fileSize: Long = 0
    var filePath = ""
        set(value) {
            // The MD5 and length are read from the file at assignment time, so later changes on
            // disk are not reflected.
            val file = File(value)
            field = value
            fileMd5 = Md5CaculateUtil.getFileMD5(file)
            if(file.name.endsWith(".apk"))
            {
                // For a .apk file the parsed app name becomes fileName; for example, appName Foo
                // gives Foo.apk. A null result keeps the file's own name. This requires
                // ShareApplication.application to be set.
                val fluterApkInfoItem: FluterApkInfoItem? = ApkUtil.parseApkFile(ShareApplication.application!!.applicationContext,value)
                if(fluterApkInfoItem !=null)
                {
                    fileName = fluterApkInfoItem.appName + ".apk"
                }else{
                    fileName = file.name
                }
            }else{
                fileName = file.name
            }
            fileSize = file.length()
        }
    var fileMd5 = ""

    var thumbFilePath = ""
    var thumbFileId = ""

    var fileType: Int = 6

    //send to PC multi only has
    var sendPcId = ""
    var sendPcThumbId = ""

    var duration = 0L

    /**
     * Volatile, so a status written on one thread is visible to readers on other threads.
     */
    @Volatile var status = STATUS_NORMAL

    companion object {
        val STATUS_NORMAL = 0
        val STATUS_CANCEL = 1
        val STATUS_COMPLETE = 2
    }
}
