/*
 * Holds one app entry of the kind HotAppsModel lists: icon and download addresses, size, name, id,
 * a transferred count and a url_type code. It exposes these only through getters and setters, none
 * of which check or convert values. It implements Serializable so an entry can travel through Java
 * serialization, for example as an Android Intent or Bundle extra; every field is a primitive or
 * String, so nothing more is needed for that.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.io.Serializable;

/**
 * 热门app
 */

public class ApkModel implements Serializable {
    private String icon_url; // Apk图标地址
    private int transferred;
    private int url_type;
    /**
     * Stored as a double with no rounding or unit conversion here, so the unit is whatever the
     * source supplies.
     */
    private double apk_size;  // apk 大小
    private String name;
    private int id; //  apk 唯一id
    private String url; // 下载路径
    private String apk_name;

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setTransferred(int transferred) {
        this.transferred = transferred;
    }

    public void setUrl_type(int url_type) {
        this.url_type = url_type;
    }

    public void setApk_size(double apk_size) {
        this.apk_size = apk_size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getTransferred() {
        return transferred;
    }

    public int getUrl_type() {
        return url_type;
    }

    public double getApk_size() {
        return apk_size;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }
}
