/*
 * Minimal reply holding only a numeric code and a success flag.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class PushSetTokenModel {

    public int code;
    public boolean success;
}
