/*
 * Static helpers that read and write single values in one private SharedPreferences file named by
 * Constant.shareName, with every write committed synchronously.
 */
package com.syvitia.libs.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.libs.base.constant.Constant;

public class SharedPref {
    /**
     * Each call looks up the file again through the given context; all helpers share this one
     * file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Constant.shareName, Context.MODE_PRIVATE);
    }

    /**
     * As with every getter here, a key stored with another type throws ClassCastException rather
     * than returning the default.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor e = getSharedPreferences(context).edit();
        e.putLong(key, value);
        // commit writes to disk before returning; its success result is discarded here, while
        // putString returns it.
        e.commit();
    }

    public static String getString(Context context, String key, String defaultValue){
        return getSharedPreferences(context).getString(key, defaultValue);
    }
    /**
     * Returns an empty string, not null, when the key is missing.
     */
    public static String getString(Context context, String key){
        return getSharedPreferences(context).getString(key, "");
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor e = getSharedPreferences(context).edit();
        e.putString(key, value);
        return e.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }
    /**
     * Missing keys read as false.
     */
    public static boolean getBoolean(Context context, String key){
        return getSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * The int is boxed into an Integer, so the result is never null; the default covers a missing
     * key.
     */
    public static Integer getInt(Context context, String key, int defaultValue){
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor e = getSharedPreferences(context).edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor e = getSharedPreferences(context).edit();
        e.putInt(key, value);
        e.commit();
    }


    /**
     * Removing a missing key changes nothing.
     */
    public static void removeKey(Context context,String key) {
        SharedPreferences.Editor e = getSharedPreferences(context).edit();
        e.remove(key);
        e.commit();
    }

}
