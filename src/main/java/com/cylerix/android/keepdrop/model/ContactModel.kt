/*
 * Serializable request wrapper around one ContactFileModel; version and os start as "1.0" and "1",
 * and only the three-argument constructor replaces them.
 */
package com.cylerix.android.keepdrop.model

import java.io.Serializable

/**
 * 联系人传输 请求参数实体类
 */
class ContactModel: Serializable {
    // 换机协议版本号
    var version: String = "1.0"
    // android(1)/iOS(2)
    var os = "1"
    var contact: ContactFileModel? = null

    /**
     * Leaves contact null, so readers must handle a missing contact.
     */
    constructor(){

    }
    constructor(contact: ContactFileModel){
        this.contact = contact
    }
    constructor(contact: ContactFileModel, version:String, os:String){
        this.contact = contact
        this.version = version
        this.os = os
    }
}
