package com.cylerix.android.keepdrop.data.net.model;

/**
 * Body of favorite/list: one page (of pageSize entries) of the user's favourites of one type.
 */
public class RequestFavoriteImageModel {
    public int page;
    public int pageSize;
    public int type;
}
