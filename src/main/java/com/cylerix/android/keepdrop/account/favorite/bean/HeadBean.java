package com.cylerix.android.keepdrop.account.favorite.bean;

import com.cylerix.android.keepdrop.account.favorite.adapter.ImageMultiItemAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The date header row of an image grid: the date, how many images it holds, and whether its
 * check box is ticked. The images under it carry its id as their parentId.
 */
public class HeadBean implements MultiItemEntity {
    private String id;
    public String date;
    public Integer numbers = 0;
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getNumbers() {
        return numbers;
    }

    public void setNumbers(Integer numbers) {
        this.numbers = numbers;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int getItemType() {
        return ImageMultiItemAdapter.ITEM_HEAD_TYPE;
    }

    @Override
    public String toString() {
        return "HeadBean{id=" + id + ", date=" + date + ", numbers=" + numbers + ", isCheck=" + isCheck + '}';
    }
}
