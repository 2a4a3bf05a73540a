/*
 * Callback that receives the User once a login attempt completes.
 */
package com.cylerix.android.keepdrop.manager

interface AutoLoginListener {
    /**
     * 登陆接口回调
     */
    fun onLoginCompleted(user: User)
}
