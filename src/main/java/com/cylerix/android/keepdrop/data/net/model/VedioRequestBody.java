/*
 * Request body for a video page: category_id and id strings, page as a String, client_page as an
 * int and a need_detail integer, all passed to the constructor.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class VedioRequestBody {
    public String category_id;
    public String id;
    public String page;
    public int client_page;
    public int need_detail;

    public VedioRequestBody(String category_id, String id, String page, int client_page, int need_detail) {
        this.category_id = category_id;
        this.id = id;
        this.page = page;
        this.client_page = client_page;
        this.need_detail = need_detail;
    }
}
