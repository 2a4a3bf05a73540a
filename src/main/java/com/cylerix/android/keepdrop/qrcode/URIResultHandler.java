/*
 * Wraps a ZXing ParsedResult for the scanner. It hands back the result and its type, gives display
 * text with carriage returns removed, and checks URI results against a list of scheme prefixes.
 * The activity passed to the constructor is not kept.
 */
package com.cylerix.android.keepdrop.qrcode;

import android.app.Activity;
import android.util.Log;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.URIParsedResult;

import java.util.Locale;

/**
 * Handles presenting the browser-related results externally.
 */
public final class URIResultHandler {

    private static final String TAG = "URIResultHandler";

    private static final String[] SECURE_PROTOCOLS = {
            "otpauth:", // Google Authenticator
    };

    private final ParsedResult result;

    public URIResultHandler(Activity activity, ParsedResult result) {
        this.result = result;
    }

    public boolean areContentsSecure() {
        if (getResult() instanceof URIParsedResult) {
            String uri = ((URIParsedResult) getResult()).getURI();
            String fixedURI = uri.toLowerCase(Locale.ENGLISH);
            for (String safeURIProtocol : SECURE_PROTOCOLS) {
                if (fixedURI.startsWith(safeURIProtocol)) {
                    return true;
                }
            }
        } else {
            Log.d(TAG, "不是URL类型,ParsedResult type=" + getResult().getClass().getSimpleName());
        }
        return false;
    }

    public ParsedResult getResult() {
        return result;
    }

    public CharSequence getDisplayContents() {
        String contents = result.getDisplayResult();
        // Removes every carriage return, so "a\r\nb" becomes "a\nb".
        contents = contents.replace("\r", "");
        return contents;
    }

    public final ParsedResultType getType() {
        return result.getType();
    }

}
