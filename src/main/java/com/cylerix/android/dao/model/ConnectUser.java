package com.cylerix.android.dao.model;

/**
 * A peer device connected before, shown in the connection history list. Keyed by the device uuid,
 * so saving the same device again replaces its row.
 */
public class ConnectUser {

    private String uuid;               // 设备uuid
    private String nickName;           // 昵称
    private String thumb;              // 头像路径
    private long updateTime;           // 最后连接时间

    public ConnectUser() {
    }

    public ConnectUser(String uuid, String nickName, String thumb, long updateTime) {
        this.uuid = uuid;
        this.nickName = nickName;
        this.thumb = thumb;
        this.updateTime = updateTime;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
