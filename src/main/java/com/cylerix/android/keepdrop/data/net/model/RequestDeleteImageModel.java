/*
 * Holds a list of id-and-type pairs with plain getters and setters. The nested Image is
 * Serializable as well, because serializing the outer model also writes every element of ids.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body of favorite/del: the favourites to remove. Also handed between screens in an Intent, so it
 * is Serializable.
 */
public class RequestDeleteImageModel implements Serializable {
    /**
     * Null until setIds is called, in which case toString prints ids=null.
     */
    private List<Image> ids;

    public List<Image> getIds() {
        return ids;
    }

    public void setIds(List<Image> ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return "RequestDeleteImageModel{ids=" + ids + '}';
    }

    /**
     * Has the same two fields as RequestAddImageModelItem, but this one is Serializable so that it
     * can travel inside the outer model.
     */
    public static class Image implements Serializable {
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

        @Override
        public String toString() {
            return "Image{id='" + id + "', type=" + type + '}';
        }
    }
}
