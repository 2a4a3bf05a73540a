/*
 * Version check reply: a version string, a comment, latest and force flags, plus updateType and
 * forceType codes meant to match the UPDATE_TYPE_ and FORCE_TYPE_ constants, where 0 is NONE for
 * both.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class VersionModel {
    public final static int DO_NOT_SEND_NOTIFY = 0;
    public final static int SEND_NOTIFY = 1;

    public final static int UPDATE_TYPE_NONE = 0;
    public final static int UPDATE_TYPE_APP = 1;
    public final static int UPDATE_TYPE_GP = 2; // 跳转google play

    public final static int FORCE_TYPE_NONE = 0;
    public final static int FORCE_TYPE_FULL = 1;
    public final static int FORCE_TYPE_HALF = 2;

    public String version;
    public String comment;
    public boolean isLastest;
    public boolean forceUpdate;
    public int updateType;
    public int forceType;
}
