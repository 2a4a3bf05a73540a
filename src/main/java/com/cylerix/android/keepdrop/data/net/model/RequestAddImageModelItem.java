package com.cylerix.android.keepdrop.data.net.model;

/**
 * One entry of RequestAddImageModel.ids: the id of the item to add and its type (2 for a video).
 */
public class RequestAddImageModelItem {
    private String id;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
