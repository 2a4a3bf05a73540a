/*
 * Token and user id pair that UserManager saves as JSON.
 */
package com.cylerix.android.keepdrop.manager

class User() {

    /**
     * 用户token
     */
    var token: String = ""

    /**
     * 用户userId
     */
    var userId: String = ""

}
