package com.syvitia.libs.gcs.mode;

/**
 * Reply of the upload gateway's token request: code 0 is success.
 */
public class TokenRespones {

    private int code;
    private TokenResponesData data;

    public int getCode() {
        return code;
    }

    public TokenResponesData getData() {
        return data;
    }
}
