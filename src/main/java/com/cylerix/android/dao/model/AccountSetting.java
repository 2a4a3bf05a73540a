package com.cylerix.android.dao.model;

/**
 * One settings row of an account. userId links it to AccountInfo.accountSettingList.
 */
public class AccountSetting {

    private Long id;
    private String userId;             // 用户ID

    public AccountSetting() {
    }

    public AccountSetting(Long id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
