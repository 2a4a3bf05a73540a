/*
 * Fixed table that pairs an app package name with folders under Constants.SD_PATH that are cleaned
 * specially for that app. Each constant stores both values through the constructor and exposes
 * them through getters. The array is returned without a copy, so callers can change its entries.
 * Two constants carry null instead of a folder array, so callers of getPaths must handle null.
 */
package com.cylerix.android.keepdrop.clean;

import com.cylerix.android.keepdrop.constant.Constants;

public enum AppSpecialClean {
    Facebook("com.facebook.katana", new String[]{
            Constants.SD_PATH + "/DCIM/Facebook"
    }),
    Instagram("com.instagram.android", new String[]{
            Constants.SD_PATH + "/Pictures/Instagram",
            Constants.SD_PATH + "/Movies/Instagram",
            Constants.SD_PATH + "/Music/Instagram",
            Constants.SD_PATH + "/Android/data/com.instagram.android/files/decors",
            Constants.SD_PATH + "/Android/data/com.instagram.android/files/music"}),
    Messenger("com.facebook.orca", new String[]{
            Constants.SD_PATH + "/Pictures/Messenger",
            Constants.SD_PATH + "/Movies/Messenger",
            Constants.SD_PATH + "/Music/Messenger"}),
    Twitter("com.twitter.android", new String[]{
            Constants.SD_PATH + "/Pictures/Twitter",
            Constants.SD_PATH + "/Movies/Twitter",
            Constants.SD_PATH + "/Music/Twitter"}),
    Wexin("com.tencent.mm", new String[]{
            Constants.SD_PATH + "/tencent/MicroMsg"
    }),
    QQ("com.tencent.mobileqq", new String[]{
            Constants.SD_PATH + "/tencent/MobileQQ",
            Constants.SD_PATH + "/tencent/QQ_Image",
            Constants.SD_PATH + "/tencent/QQ_Favorite",
            Constants.SD_PATH + "/tencent/QQfile_colleaction",
            Constants.SD_PATH + "/tencent/QQfile_recv"}),
    Vkontakte("com.vkontakte.android", new String[]{
            Constants.SD_PATH + "/VK"
    }),
    /**
     * This constant has a null path array. getPaths returns null for it, not an empty array.
     */
    Line("jp.naver.line.android", null),
    TikTok("com.zhiliaoapp.musically", null),
    Snapchat("com.snapchat.android", new String[]{
            Constants.SD_PATH + "/Snapchat"
    }),
    /**
     * The trailing comma after the last path is legal in a Java array initializer and adds no
     * element.
     */
    Helo("app.buzz.share", new String[]{
            Constants.SD_PATH + "/Pictures/Helo",
            Constants.SD_PATH + "/Movies/Helo",
            Constants.SD_PATH + "/Music/Helo",
    });


    /**
     * Set once by the constructor; the enum has no setters.
     */
    private String pkgName;
    private String[] paths;

    public String getPkgName() {
        return pkgName;
    }

    public String[] getPaths() {
        return paths;
    }

    AppSpecialClean(String pkgName, String[] paths) {
        this.pkgName = pkgName;
        this.paths = paths;
    }
}
