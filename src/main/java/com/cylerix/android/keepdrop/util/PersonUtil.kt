/*
 * Works out the user's avatar from the preference key "head_portrait_image" and hands it to the
 * UI, the socket layer or a byte stream. A stored value equal to an entry of Constants.HEADIMAGES
 * counts as a built-in avatar and maps to a head_portrait_1..10 drawable. Any other non-empty
 * value is used as an image file path. getHeadPortraitFormatPath writes that choice as an "id:" or
 * "path:" string, and getHeadPortraitByPath reads such a string back.
 * getHeadPortraitByLocalAvatarId is the shared mapping from id to drawable.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.socket.business.SocketAvatarApi

import java.io.File
import java.io.IOException

object PersonUtil {
    /**
     * Log tag for every Log.i call in this object.
     */
    var TAG: String = "PersonUtil"

    /**
     * @return 路径以"id:"开头时返回系统自带头像；
     *      以"path:"开头时返回用户上传的图片；其他格式返回null
     */
    fun getHeadPortraitByPath(context: Context,path : String): Drawable? {
        // An empty or null-equivalent path gives null, not a default image, so callers must handle
        // null.
        if (TextUtils.isEmpty(path)){
            return null
        }

        if (!path.startsWith("id:") && !path.startsWith("path:")){
            return null
        }

        // Strips the three-character "id:" prefix, so "id:X" resolves X through
        // getHeadPortraitByLocalAvatarId, which never returns null.
        if (path.startsWith("id:")){
            val currentHeadImage = path.substring(3)
            return getHeadPortraitByLocalAvatarId(context, currentHeadImage)
        }else{
            // "path:" is five characters, so "path:/a/b.png" becomes "/a/b.png".
            val currentHeadImage = path.substring(5)
            val bitmapDrawable = ImageUtil.getImageDrawable(currentHeadImage)
            if (bitmapDrawable == null) {
                Log.i(TAG, "bitmapDrawable is null")
            }
            // A missing or unreadable file is returned as null here, with no fallback drawable,
            // unlike getHeadPortrait.
            return bitmapDrawable
        }
    }


    fun getHeadPortrait(context: Context): Drawable? {
        // If the key was never written, the default "headImageOne" is compared against the
        // HEADIMAGES entries like any stored value.
        val currentHeadImage = SPHelper.getInstance().getString("head_portrait_image", "headImageOne")
        Log.i(TAG, "initData currentHeadImage is:" + currentHeadImage)
        if (currentHeadImage == Constants.HEADIMAGES[0]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_1)
        } else if (currentHeadImage == Constants.HEADIMAGES[1]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_2)
        } else if (currentHeadImage == Constants.HEADIMAGES[2]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_3)
        } else if (currentHeadImage == Constants.HEADIMAGES[3]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_4)
        } else if (currentHeadImage == Constants.HEADIMAGES[4]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_5)
        } else if (currentHeadImage == Constants.HEADIMAGES[5]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_6)
        } else if (currentHeadImage == Constants.HEADIMAGES[6]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_7)
        } else if (currentHeadImage == Constants.HEADIMAGES[7]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_8)
        } else if (currentHeadImage == Constants.HEADIMAGES[8]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_9)
        } else if (currentHeadImage == Constants.HEADIMAGES[9]) {
            return context.getResources().getDrawable(R.drawable.head_portrait_10)
        } else if (TextUtils.isEmpty(currentHeadImage)) {
            Log.i(TAG, "initData currentHeadImage is null or ''")
            return context.getResources().getDrawable(R.drawable.head_portrait_1)
        } else {
            // Any other value is treated as a file path, and a failed load also falls back to
            // head_portrait_1, so this method yields a drawable for any stored value.
            val bitmapDrawable = ImageUtil.getImageDrawable(currentHeadImage)
            if (bitmapDrawable == null) {
                Log.i(TAG, "bitmapDrawable is null")
                return context.getResources().getDrawable(R.drawable.head_portrait_1)
            }
            return bitmapDrawable
        }
    }


    /**
     * @return 如果该头像为系统自带，返回id:具体某个id；
     *      如果是用户上传，返回path:图片路径
     */
    fun getHeadPortraitFormatPath(context: Context): String {
        // Uses the same key and default as getHeadPortrait, so both methods agree on which avatar
        // is current.
        val currentHeadImage = SPHelper.getInstance().getString("head_portrait_image", "headImageOne")
        if (currentHeadImage == Constants.HEADIMAGES[0]) {
            return "id:"+Constants.HEADIMAGES[0]
        } else if (currentHeadImage == Constants.HEADIMAGES[1]) {
            return "id:"+Constants.HEADIMAGES[1]
        } else if (currentHeadImage == Constants.HEADIMAGES[2]) {
            return "id:"+Constants.HEADIMAGES[2]
        } else if (currentHeadImage == Constants.HEADIMAGES[3]) {
            return "id:"+Constants.HEADIMAGES[3]
        } else if (currentHeadImage == Constants.HEADIMAGES[4]) {
            return "id:"+Constants.HEADIMAGES[4]
        } else if (currentHeadImage == Constants.HEADIMAGES[5]) {
            return "id:"+Constants.HEADIMAGES[5]
        } else if (currentHeadImage == Constants.HEADIMAGES[6]) {
            return "id:"+Constants.HEADIMAGES[6]
        } else if (currentHeadImage == Constants.HEADIMAGES[7]) {
            return "id:"+Constants.HEADIMAGES[7]
        } else if (currentHeadImage == Constants.HEADIMAGES[8]) {
            return "id:"+Constants.HEADIMAGES[8]
        } else if (currentHeadImage == Constants.HEADIMAGES[9]) {
            return "id:"+Constants.HEADIMAGES[9]
        } else if (TextUtils.isEmpty(currentHeadImage)) {
            Log.i(TAG, "initData currentHeadImage is null or ''")
            // An empty value is reported as the first built-in id, matching the head_portrait_1
            // fallback in getHeadPortrait.
            return "id:"+Constants.HEADIMAGES[0]
        } else {
            // For example, a stored "/sdcard/a.jpg" becomes "path:/sdcard/a.jpg", which
            // getHeadPortraitByPath strips back to the file path.
            return "path:"+currentHeadImage
        }
    }

    /**
     * Always returns a drawable: empty, unknown ids and the first id all give head_portrait_1, and
     * "headImagePc" is the only id outside HEADIMAGES with its own image.
     */
    fun getHeadPortraitByLocalAvatarId(context: Context, currentHeadImage: String): Drawable {
        return if (TextUtils.isEmpty(currentHeadImage)) {
            context.getResources().getDrawable(R.drawable.head_portrait_1)
        } else if (currentHeadImage == Constants.HEADIMAGES[0]) {
            context.getResources().getDrawable(R.drawable.head_portrait_1)
        } else if (currentHeadImage == Constants.HEADIMAGES[1]) {
            context.getResources().getDrawable(R.drawable.head_portrait_2)
        } else if (currentHeadImage == Constants.HEADIMAGES[2]) {
            context.getResources().getDrawable(R.drawable.head_portrait_3)
        } else if (currentHeadImage == Constants.HEADIMAGES[3]) {
            context.getResources().getDrawable(R.drawable.head_portrait_4)
        } else if (currentHeadImage == Constants.HEADIMAGES[4]) {
            context.getResources().getDrawable(R.drawable.head_portrait_5)
        } else if (currentHeadImage == Constants.HEADIMAGES[5]) {
            context.getResources().getDrawable(R.drawable.head_portrait_6)
        } else if (currentHeadImage == Constants.HEADIMAGES[6]) {
            context.getResources().getDrawable(R.drawable.head_portrait_7)
        } else if (currentHeadImage == Constants.HEADIMAGES[7]) {
            context.getResources().getDrawable(R.drawable.head_portrait_8)
        } else if (currentHeadImage == Constants.HEADIMAGES[8]) {
            context.getResources().getDrawable(R.drawable.head_portrait_9)
        } else if (currentHeadImage == Constants.HEADIMAGES[9]) {
            context.getResources().getDrawable(R.drawable.head_portrait_10)
        } else if (currentHeadImage == "headImagePc") {
            context.getResources().getDrawable(R.drawable.home_ic_pc)
        } else {
            context.getResources().getDrawable(R.drawable.head_portrait_1)
        }
    }


    /**
     * The default here is HEADIMAGES[0], not "headImageOne", so a missing key sends the first
     * built-in id.
     */
    fun setSocketAvatar() {
        val currentHeadImage = SPHelper.getInstance().getString("head_portrait_image", Constants.HEADIMAGES[0])
        if (currentHeadImage == Constants.HEADIMAGES[0]) {
            setSocketAvatar(Constants.HEADIMAGES[0],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[1]) {
            setSocketAvatar(Constants.HEADIMAGES[1],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[2]) {
            setSocketAvatar(Constants.HEADIMAGES[2],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[3]) {
            setSocketAvatar(Constants.HEADIMAGES[3],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[4]) {
            setSocketAvatar(Constants.HEADIMAGES[4],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[5]) {
            setSocketAvatar(Constants.HEADIMAGES[5],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[6]) {
            setSocketAvatar(Constants.HEADIMAGES[6],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[7]) {
            setSocketAvatar(Constants.HEADIMAGES[7],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[8]) {
            setSocketAvatar(Constants.HEADIMAGES[8],"")
        } else if (currentHeadImage == Constants.HEADIMAGES[9]) {
            setSocketAvatar(Constants.HEADIMAGES[9],"")
        } else {
            // Anything not a built-in id is sent as a local path with an empty id, so exactly one
            // of the two values is non-empty for a non-empty stored value.
            setSocketAvatar("",currentHeadImage)
        }
    }

    fun setSocketAvatar(localId : String,localPath : String){
        // Throws before either socket setter runs if no application context is available, so the
        // two avatar fields are never updated separately.
        ShareApplication.application?.applicationContext?:throw NullPointerException()

        // Both values are set on each call, so a stale id or path from an earlier choice is
        // overwritten by the empty string.
        SocketAvatarApi.setAvatarId(localId)
        SocketAvatarApi.setLocalAvatar(localPath)
    }

    @Throws(IOException::class)
    fun getLocalAvatar() : ByteArray{
        val context = ShareApplication.application?.applicationContext?:throw NullPointerException()
        // The default is empty here, unlike the other readers, so a missing key takes the
        // first-avatar branch.
        val currentHeadImage = SPHelper.getInstance().getString("head_portrait_image", "")
        if (TextUtils.isEmpty(currentHeadImage)){
            return BitmapUtil.drawableToByte(getHeadPortraitByLocalAvatarId(context,Constants.HEADIMAGES[0]))
        }else{
            // Membership in HEADIMAGES decides between a built-in drawable and a file, so
            // "headImagePc" would be read as a file path.
            if (Constants.HEADIMAGES.contains(currentHeadImage)){
                return BitmapUtil.drawableToByte(getHeadPortraitByLocalAvatarId(context,currentHeadImage))
            }else{
                val file = File(currentHeadImage)
                // Reads the whole file into memory, and a missing or unreadable file throws
                // IOException, which is declared for Java callers.
                return file.readBytes()
            }
        }
    }
}
