/*
 * Plain mutable holder for the five values a social sign-in reports about an account: user id,
 * token, display name, avatar and login email. Each getter returns what its setter last stored, or
 * null if it was never set; nothing is validated, so a partly filled account is possible.
 */
package com.syvitia.libs.auth.mode;

/**
 * The account a social sign-in (Facebook, Google) returns through SocialAuthCallback.onProfileLoaded.
 */
public class SocialAuthAccount {

    private String userId;
    private String token;
    private String displayName;
    private String avatar;
    private String loginEmail;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }
}
