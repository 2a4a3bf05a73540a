/*
 * Single callback through which a fetched avatar reference reaches the caller.
 */
package com.cylerix.android.keepdrop.socket.business

interface GetAvatarListener {
    /**
     * 获取到头像回调，传入id时会为id:和标识，传入path时会为path:和标识，做区分
     */
    fun onGetAvatar(avatar: String)
}
