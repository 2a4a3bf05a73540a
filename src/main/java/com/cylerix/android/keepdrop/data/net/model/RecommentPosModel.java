/*
 * Carries one recommendPos value, meant to be one of the three position constants but never
 * checked against them.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.io.Serializable;

public class RecommentPosModel implements Serializable {

    /**
     * 1 门户 2 举报 3 视频
     */
    public static final int RECOMMENT_POS_PORTAL = 1;
    public static final int RECOMMENT_POS_REPORT = 2;
    public static final int RECOMMENT_POS_VIDEO = 3;
    public int recommendPos;
}
