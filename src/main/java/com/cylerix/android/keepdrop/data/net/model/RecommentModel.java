/*
 * Like PortalRecommendModel without the show flag: a recommendType code plus video and game lists.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.io.Serializable;
import java.util.List;

public class RecommentModel implements Serializable {

    public int recommendType;
    public List<VedioPageModel.VedioItem> videoItems;
    public List<GameItem> gameItems;
}
