/*
 * Serializable holder for one contact's name and list of phone numbers, both empty unless passed
 * in.
 */
package com.cylerix.android.keepdrop.model

import java.io.Serializable

class ContactFileModel: Serializable {
    var name: String= ""
    var phone: ArrayList<String> = arrayListOf<String>()

    constructor(name: String = "",phone: ArrayList<String> = arrayListOf<String>()){
        this.name = name
        this.phone = phone
    }
}
