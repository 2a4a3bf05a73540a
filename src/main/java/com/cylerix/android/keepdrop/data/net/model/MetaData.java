package com.cylerix.android.keepdrop.data.net.model;

public class MetaData {
    /**
     * Always 1 and final. SilentPackageModel documents os value 1 as Android.
     */
    public final int os = 1;
    /**
     * "app版本号; 例如1;
     */
    public int appVersion;
    /**
     * "GUID/CID：数据服务统一ID"
     */
    public String guid;
    /**
     * "渠道号;
     */
    public String channel;
    /**
     * app 版本号
     */
    public String versionName;
    /**
     * "系统版本 例如sdk9"
     */
    public String sysVersion;
    /**
     * "app语言，例如 en-us"
     */
    public String appLang;
    /**
     * "系统语言 例如 en-ca"
     */
    public String sysLang;
    /**
     * Asia/Shanghai
     */
    public String timeZone;
    /**
     * 设备机型
     */
    public String deviceModel;
    /**
     * Defaults to the string "0", not a number.
     */
    public String source = "0";

    public String networkType;

    public String deviceId;
}
