package com.cylerix.android.keepdrop.data.net.model;

import java.io.Serializable;

public class SilentPackageModel implements Serializable {

    /**
     * id	int	  (平台id)
     * id : 3
     * name	string	名称
     * desc	string	描述
     * icon	string
     * os	int	平台 1 安卓 2 ios
     * packageName	string  包名
     * coverUrl	string
     */

    public int id;
    public String name;
    public String desc;
    public String icon;
    public int os;
    public String packageName;
    public String coverUrl;

    /**
     * The constructor sets these three to fixed starting values rather than from its parameters.
     */
    public long fileSize;
    public String filePath;
    public boolean isShow;

    /**
     * There is no no-arg constructor. An instance created without calling this one skips these
     * defaults, leaving filePath null instead of an empty string.
     */
    public SilentPackageModel(int id, String name, String desc, String icon, int os, String packageName, String coverUrl) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.os = os;
        this.packageName = packageName;
        this.coverUrl = coverUrl;
        this.isShow = false;
        this.fileSize = 0;
        this.filePath = "";
    }
}
