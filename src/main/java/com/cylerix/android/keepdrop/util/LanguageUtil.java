/*
 * Holds the app's language state. A lazily created singleton keeps the system locale that other
 * code captures, which is English until it is set. The chosen language index is saved through
 * SPHelper under USER_LANGUAGE. getLocalLanguageMap reads the raw strings resource line by line
 * and resolves each string name against the app's own resources.
 */
package com.cylerix.android.keepdrop.util;

import android.content.Context;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.manager.SPHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class LanguageUtil {
    public static final String USER_LANGUAGE = "user_language";

    private Locale systemCurrentLocal = Locale.ENGLISH;
    public Locale getSystemCurrentLocal() {
        return systemCurrentLocal;
    }
    public void setSystemCurrentLocal(Locale systemCurrentLocal) {
        this.systemCurrentLocal = systemCurrentLocal;
    }

    /**
     * Being volatile, together with the double check in getInstance, lets threads see a fully
     * built instance without locking after the first call.
     */
    private volatile static LanguageUtil mInstance = null;

    private LanguageUtil() {
    }

    public static LanguageUtil getInstance() {
        if (mInstance == null) {
            synchronized (LanguageUtil.class) {
                if (mInstance == null) {
                    mInstance = new LanguageUtil();
                }
            }
        }
        return mInstance;
    }

    public void saveLanguage(int selectIndex) {
        SPHelper.getInstance().setInt(USER_LANGUAGE, selectIndex);
    }


    /**
     * -1 means no choice has been saved yet, and LocalManageUtil then falls back to the system
     * language.
     */
    public int getSelectLanguage() {
        return SPHelper.getInstance().getInt(USER_LANGUAGE, -1);
    }
    public HashMap<String, String> getLocalLanguageMap(Context context){
        HashMap<String, String> map = new HashMap<>();
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.strings);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                // For a line such as <string name="title">, splitting on quotes puts the name at
                // index 1. That name is looked up as a string resource id, so the value comes from
                // the current locale's resources. Any exception ends the reading, and the map
                // keeps the entries gathered so far.
                if(line.startsWith("<string")){
                    String key = line.split("\"")[1];
                    String value = context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
                    map.put(key, value);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
