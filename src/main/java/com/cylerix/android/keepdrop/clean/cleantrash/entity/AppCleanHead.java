/*
 * Holds one header row for a multi-type list: a text label, a size and a used flag, kept in public
 * fields with plain getters and setters. The row always reports appCleanHeadType as its item type.
 */
package com.cylerix.android.keepdrop.clean.cleantrash.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AppCleanHead implements MultiItemEntity {
    public String content;
    public int size ;
    public boolean isUesd;

    public boolean isUesd() {
        return isUesd;
    }

    public void setUesd(boolean uesd) {
        isUesd = uesd;
    }


    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public AppCleanHead() {}

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public AppCleanHead(String content) {
        this.content = content;
    }

    /**
     * Every instance reports 0, whatever its fields hold.
     */
    @Override
    public int getItemType()
    {
        return appCleanHeadType;
    }
    public static final int appCleanHeadType  = 0;
    public static final int appCleanInfoType  = 1;

}
