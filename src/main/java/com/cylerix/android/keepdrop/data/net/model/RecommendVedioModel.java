package com.cylerix.android.keepdrop.data.net.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cylerix.android.keepdrop.recommend.adapter.ChannelManagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The video channels (categories). The user's order and choice are stored as a copy of this model.
 */
public class RecommendVedioModel {

    public List<RecommendVedioItem> items = new ArrayList<>();

    /**
     * type 0 is one of the user's channels, any other value a channel they can add; editable 0
     * means it can be neither moved nor removed.
     */
    public static class RecommendVedioItem implements MultiItemEntity {
        public String categoryId;
        public String name;
        public int type;
        public String icon;
        public int editable;

        @Override
        public int getItemType() {
            return ChannelManagerAdapter.MORE_VEDIO_TYPE;
        }

        @Override
        public String toString() {
            return "RecommendVedioItem{categoryId='" + categoryId + "', name='" + name + "', type=" + type
                    + ", icon='" + icon + "', editable=" + editable + '}';
        }
    }
}
