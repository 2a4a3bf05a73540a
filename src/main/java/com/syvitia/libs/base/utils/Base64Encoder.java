/*
 * Encodes bytes as one-line Base64, since NO_WRAP leaves out every line break.
 */
package com.syvitia.libs.base.utils;

import android.util.Base64;

public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
