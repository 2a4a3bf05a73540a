/*
 * Decodes Base64 text via android.util.Base64; malformed input throws IllegalArgumentException.
 */
package com.syvitia.libs.base.utils;

import android.util.Base64;

public class Base64Decoder {

    public static byte[] decodeToBytes(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
