/*
 * Request body pairing a vedioId with an integer errorCode, both set by the constructor.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class VedioErrorBody {
    public String vedioId;
    public int errorCode;

    public VedioErrorBody(String vedioId, int errorCode) {
        this.vedioId = vedioId;
        this.errorCode = errorCode;
    }
}
