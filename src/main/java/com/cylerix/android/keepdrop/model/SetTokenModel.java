/*
 * Plain data holder pairing an int platform value with a device token.
 */
package com.cylerix.android.keepdrop.model;

public class SetTokenModel {
    public int platform;

    /**
     * 设备token
     */
    public String token;
}
