/*
 * Mutable holder that pairs one header bean with the list of favorite images grouped under it.
 * FavoriteUtil.deleteSelectImages filters these lists in place and drops a group once its list is
 * empty.
 */
package com.cylerix.android.keepdrop.account.favorite.bean;

import com.cylerix.android.keepdrop.data.net.model.FavoriteModel;

import java.util.List;

public class DateImagesBean {

    public HeadBean headBean;
    /**
     * The constructor and setter store the caller's list reference as given, so removals made
     * through getImages() show up in that same list.
     */
    public List<FavoriteModel.Image> images;

    public DateImagesBean() {
    }

    public DateImagesBean(HeadBean headBean, List<FavoriteModel.Image> images) {
        this.headBean = headBean;
        this.images = images;
    }

    public HeadBean getHeadBean() {
        return headBean;
    }

    public void setHeadBean(HeadBean headBean) {
        this.headBean = headBean;
    }

    public List<FavoriteModel.Image> getImages() {
        return images;
    }

    public void setImages(List<FavoriteModel.Image> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return "DateImagesBean{" +
                "headBean=" + headBean +
                ", images=" + images +
                '}';
    }
}
