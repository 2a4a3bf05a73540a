/*
 * Holds userId and token as non-null Strings that stay empty until assigned.
 */
package com.cylerix.android.keepdrop.data.net.model

class ResponseUser {
    var userId: String = ""
    var token: String = ""
}
