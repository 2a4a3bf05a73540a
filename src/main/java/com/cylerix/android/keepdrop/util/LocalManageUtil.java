/*
 * Works out which Locale the app should use and applies it to contexts and to application
 * resources. The saved index from LanguageUtil is a key into LANGUAGES_MAP. When nothing is saved
 * (-1), the system locale stored by saveSystemCurrentLanguage is matched to an entry and that
 * index is saved. Each resolution also writes the entry's game id into Constants.IGG_GAME_ID.
 * onConfigurationChanged runs the steps in order: capture the system locale, build a localized
 * context, then update application resources.
 */
package com.cylerix.android.keepdrop.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cylerix.android.keepdrop.constant.Constants;
import com.cylerix.android.keepdrop.model.LanguageModel;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LocalManageUtil {
    private static final String CN = "CN";
    private static final int CN_INDEX = 0;
    private static final String TAG = "LocalManageUtil";
    private static final String TW = "TW";
    private static final int TW_INDEX = 1;
    private static final String ZH = "zh";

    public static Locale getSystemLocale() {
        return LanguageUtil.getInstance().getSystemCurrentLocal();
    }


    /**
     * Returns the upload locale of the saved choice and, as a side effect, sets the global game
     * id.
     */
    public static String getSelectLanguage(Context context) {
        int index = LanguageUtil.getInstance().getSelectLanguage();
        LanguageModel languageModel = LANGUAGE.LANGUAGES_MAP.get(index);
        Constants.IGG_GAME_ID = languageModel.getGameId();
        return languageModel.getUploadLocal();
    }

    public static LanguageModel getSelectLanguageModel() {
        int index = LanguageUtil.getInstance().getSelectLanguage();
        LanguageModel languageModel = LANGUAGE.LANGUAGES_MAP.get(index);
        return languageModel;
    }


    /**
     * Scans every entry and keeps the last one whose Android locale or upload locale equals the
     * locale's language code. A null locale, or a language code that matches no entry, gives 0.
     */
    public static int getLangIndex(Locale locale){
        if (locale == null){
            return 0;
        }
        int indexs = 0;
        locale.getLanguage();

        for (int i = 0; i < LANGUAGE.LANGUAGES_MAP.values().size(); i++){
            LanguageModel model = LANGUAGE.LANGUAGES_MAP.get(i);
            if(locale.getLanguage().equals(model.getAndroidLocal())||locale.getLanguage().equals(model.getUploadLocal())){
                indexs = i;
            }
        }
        Log.i(TAG,"languageIndex  >>> is:"+indexs);

        return indexs;
    }

    public static Locale getSetLanguageLocale() {
        Locale locale;
        int selectIndex = LanguageUtil.getInstance().getSelectLanguage();
        Log.i(TAG, "selectIndex is:"+selectIndex);
        // On first run there is no saved choice, so the system language is mapped to an index and
        // saved; later calls read that saved index.
        if (selectIndex == -1) {
            locale = getSystemLocale();
            Log.i(TAG, "locale.getLanguage()  >>> is:"+locale.getLanguage());
            int defaultLanguage = getLangIndex(locale);
            Log.i(TAG, "defaultLanguage  >>> is:"+defaultLanguage);
            LanguageUtil.getInstance().saveLanguage(defaultLanguage);
        }

        Log.i(TAG, "LanguageUtil.getInstance().getSelectLanguage() = is: "+LanguageUtil.getInstance().getSelectLanguage());
        int index = LanguageUtil.getInstance().getSelectLanguage();

        LanguageModel model = LANGUAGE.LANGUAGES_MAP.get(index);
        LogUtil.Companion.i(TAG, "设置model为"+model.toString());
        Constants.IGG_GAME_ID = model.getGameId();
        // An entry without an Android locale uses its upload locale instead.
        if (TextUtils.isEmpty(model.getAndroidLocal()) || model.getAndroidLocal() == "vi") {
            LogUtil.Companion.i(TAG, "设置语言2,"+model.getUploadLocal());
            return new Locale(model.getUploadLocal());
        } else {
            LogUtil.Companion.i(TAG, "设置语言1,"+model.getAndroidLocal());
            return new Locale(model.getAndroidLocal());
        }
    }

    public static void saveSelectLanguage(Context context, int selectIndex) {
        LanguageUtil.getInstance().saveLanguage(selectIndex);
        setApplicationLanguage(context);
    }

    /**
     * Returns a context configured with the resolved locale and also changes the process default
     * Locale. On API 17 and above the context passed in is not changed, so callers must use the
     * returned one.
     */
    public static Context setLocal(Context context) {
        return updateResources(context, getSetLanguageLocale());
    }

    private static Context updateResources(Context context, Locale locale) {
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // Below API 17 there is no createConfigurationContext, so the shared resources are updated
        // in place and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }

    /**
     * 设置Application的语言
     */
    public static void setApplicationLanguage(Context context) {
        // Changes the application Resources configuration in place so that later lookups use the
        // chosen language. On API 24 and above the default LocaleList and default Locale are also
        // replaced.
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        android.content.res.Configuration config = resources.getConfiguration();
        Locale setLanguageLocale = getSetLanguageLocale();
        config.locale = setLanguageLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(setLanguageLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(config);

            Locale.setDefault(setLanguageLocale);
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * 保存系统当前的语言
     */
    public static void saveSystemCurrentLanguage(Context context) {
        // On API 24 and above the locale is the first entry of the default LocaleList; older
        // versions use Locale.getDefault().
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        Log.i(TAG, "setSystemCurrentLocal = "+locale.getLanguage());
        LanguageUtil.getInstance().setSystemCurrentLocal(locale);
    }

    /**
     * Order matters here: the system locale is captured before setLocal and setApplicationLanguage
     * replace the process default locale.
     */
    public static void onConfigurationChanged(Context context) {
        LocalManageUtil.saveSystemCurrentLanguage(context);
        LocalManageUtil.setLocal(context);
        LocalManageUtil.setApplicationLanguage(context);
    }

    public interface LANGUAGE {
        /**
         * Keys 0 to 9 match each model's first argument and the saved index. getLangIndex reads
         * the entries with get(i) for i below size(), which needs the keys to run without gaps
         * from 0.
         */
        Map<Integer, LanguageModel> LANGUAGES_MAP = new LinkedHashMap<Integer, LanguageModel>() {
            {
                put(0, new LanguageModel(0, "en",  "English", "19160102021"));
                put(1, new LanguageModel(1, "id",  "Indonesia", "19161102021", "in"));
                put(2, new LanguageModel(2, "pt",  "Português", "19162202021"));
                put(3, new LanguageModel(3, "zh_CN", "中文（简体）", "19161902021", "zh"));
                put(4, new LanguageModel(4, "tr",  "Türkçe","19161602021"));
                put(5, new LanguageModel(5, "vn",  "Tiếng Việt","19161502021","vi"));
                put(6, new LanguageModel(6, "ru",  "Русский", "19160702021"));
                put(7, new LanguageModel(7, "th",  "ภาษาไทย","19161002021"));
                put(8, new LanguageModel(8, "es",  "Español","19160902021"));
                put(9, new LanguageModel(9, "ms", "Melayu","19161402021", "ma"));
            }
        };
    }
}
