/*
 * Plain holder for one saved login: user id, session key, account name, password, last-login flag
 * and registration type, with no logic beyond getters and setters. AccountInfo.getAccountHelpInfo
 * loads it by the account's user id.
 */
package com.cylerix.android.dao.model;

public class AccountHelpInfo {

    private String userId;             // 用户ID
    private String sessionKey;         // 会话密钥
    private String accountName;        // 登录账号(手机号，邮箱)
    private String userPwd;            // 登录密码
    private Integer isLastLogin;       // 是否最后一次登录的账号
    private Integer iRegType;          // 注册类型

    public AccountHelpInfo() {
    }

    /**
     * Sets only the user id; every other field stays null until set.
     */
    public AccountHelpInfo(String id) {
        this.userId = id;
    }

    public AccountHelpInfo(String userId, String sessionKey, String accountName, String userPwd, Integer isLastLogin, Integer iRegType) {
        this.userId = userId;
        this.sessionKey = sessionKey;
        this.accountName = accountName;
        this.userPwd = userPwd;
        this.isLastLogin = isLastLogin;
        this.iRegType = iRegType;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserPwd() {
        return this.userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    /**
     * A null flag reads as 0, so callers never get null back, even after setIsLastLogin(null).
     */
    public Integer getIsLastLogin() {
        return (this.isLastLogin == null ? 0 : this.isLastLogin);
    }

    public void setIsLastLogin(Integer isLastLogin) {
        this.isLastLogin = isLastLogin;
    }

    /**
     * Same null-to-0 rule as getIsLastLogin; the field itself may still hold null.
     */
    public Integer getIRegType() {
        return (this.iRegType == null ? 0 : this.iRegType);
    }

    public void setIRegType(Integer iRegType) {
        this.iRegType = iRegType;
    }

}
