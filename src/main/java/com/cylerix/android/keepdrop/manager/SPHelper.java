/*
 * Wraps one private preferences file behind a process-wide singleton. init opens the file, and
 * every getter and setter after that goes through the same SharedPreferences instance. Any call
 * made before init finds sp null and throws a NullPointerException. Typed values are read and
 * written directly, while arbitrary objects go through a single shared Gson instance.
 */
package com.cylerix.android.keepdrop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide SharedPreferences wrapper. init(Context) must run first (ShareApplication.attachBaseContext).
 * The set* methods commit synchronously; the *Async variants use apply. Objects are stored as Gson JSON.
 */
public class SPHelper {
    private static final String SP_NAME = "keepdrop_sp";
    private static final SPHelper INSTANCE = new SPHelper();
    private final Gson gson = new Gson();
    private SharedPreferences sp;

    private SPHelper() {
    }

    public static SPHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    /**
     * Never null: a missing key gives an empty set. The result is a copy the caller may change.
     */
    public Set<String> getStringSet(String key) {
        // The copy is needed because the set that SharedPreferences returns must not be modified
        // by callers.
        return new HashSet<>(sp.getStringSet(key, new HashSet<String>()));
    }

    /**
     * Null when the key is missing or its JSON does not parse into clazz.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        // An empty string stored under the key is treated the same as a missing key.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON makes Gson throw. The catch also absorbs any other failure of the
            // conversion, so callers only ever see null.
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setString(String key, String value) {
        // commit blocks until the write is stored, and its boolean result is discarded here.
        sp.edit().putString(key, value).commit();
    }

    public void setStringAsync(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void setBooleanAsync(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public void setLongAsync(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        // Storing a copy means later changes the caller makes to values do not reach the editor. A
        // null values argument throws a NullPointerException in the HashSet constructor.
        sp.edit().putStringSet(key, new HashSet<>(values)).commit();
    }

    public void putStringSetAsync(String key, Set<String> values) {
        sp.edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public void putObject(String key, Object value) {
        // A null value puts null under the key, which SharedPreferences treats as removing it, so
        // getObject then returns null.
        sp.edit().putString(key, value == null ? null : gson.toJson(value)).commit();
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }
}
