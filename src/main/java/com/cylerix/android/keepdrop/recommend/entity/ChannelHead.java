package com.cylerix.android.keepdrop.recommend.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cylerix.android.keepdrop.recommend.adapter.ChannelManagerAdapter;

/**
 * A section title row ("my channels", "more channels") of the channel manager list.
 */
public class ChannelHead implements MultiItemEntity {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getItemType() {
        return ChannelManagerAdapter.MY_VEDIO_TYPE;
    }
}
