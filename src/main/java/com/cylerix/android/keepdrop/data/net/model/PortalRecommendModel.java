/*
 * Portal recommendation data: a show flag that stays false until set, a recommendType code, and
 * video and game item lists.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.io.Serializable;
import java.util.List;

public class PortalRecommendModel implements Serializable {

    public boolean isShow = false;
    public int recommendType;
    public List<VedioPageModel.VedioItem> videoItems;
    public List<GameItem> gameItems;
}
