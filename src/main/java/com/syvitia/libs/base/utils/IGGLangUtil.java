/*
 * Turns a locale into the short language code string used elsewhere, using the system locale when
 * none is given. Chinese locales that carry a script tag are resolved directly. Every other case
 * goes through localLanguageToService, which checks the country first and then renames certain
 * language codes. The country always comes from DeviceUtil.getSystemCountry(), not from the locale
 * passed in, so the result also depends on device state.
 */
package com.syvitia.libs.base.utils;

import com.syvitia.common.DeviceUtil;

import java.util.Locale;

public class IGGLangUtil {

    private static final String TAG = "IGGLangUtil";

    /**
     * Holds the raw locale language codes, the codes returned in their place, and the country
     * codes that drive the mapping.
     */
    public interface LanguageConstant {
        String KEY_LANGUAGE = "LanguageConstant_language";
        String LOCALE_ZH_TW = "zh_TW";
        String LOCALE_ZH_CN = "zh_CN";
        String LANGUAGE_ARB = "arb";
        String LANGUAGE_KR = "kr";
        String LANGUAGE_UK = "uk";
        String LANGUAGE_IN = "in";
        String LANGUAGE_ID = "id";
        String LANGUAGE_JP = "jp";
        String LANGUAGE_RU = "ru";
        String LANGUAGE_KO = "ko";
        String LANGUAGE_JA = "ja";
        String LANGUAGE_ZH = "zh";
        String LANGUAGE_DEFAULT = "default";
        String LANGUAGE_EN = "en";
        String LANGUAGE_UA = "ua";
        String LANGUAGE_AR = "ar";
        String LANGUAGE_VI = "vi";
        String LANGUAGE_VN = "vn";
        String LANGUAGE_PT = "pt";
        String LANGUAGE_PT_BR = "pt_br";
        String LANGUAGE_ES = "es";
        String LANGUAGE_ES_LA = "es_la";
        String COUNTRY_AM = "AM";
        String COUNTRY_GE = "GE";
        String COUNTRY_UA = "UA";
        String COUNTRY_TJ = "TJ";
        String COUNTRY_KZ = "KZ";
        String COUNTRY_BY = "BY";
        String COUNTRY_AZ = "AZ";
        String COUNTRY_TM = "TM";
        String COUNTRY_KG = "KG";
        String COUNTRY_CN = "CN";
        String COUNTRY_TW = "TW";
    }

    public static Locale getSystemLocale() {
        return DeviceUtil.getSystemLocale();
    }

    public static String getCurrLanguageString() {
        return getCurrLanguageString(getSystemLocale());
    }

    /**
     * Maps the given locale to the server's language code.
     */
    public static String getCurrLanguageString(Locale locale) {
        // Stays empty when locale is null, so a null locale yields "" rather than an exception.
        String currLangName = "";
        if (locale != null) {
            String language = locale.getLanguage();
            if (LanguageConstant.LANGUAGE_ZH.equals(language)) {
                String country = DeviceUtil.getSystemCountry();

                // Locale.toString() appends "_#" plus the script when one is set, so a zh locale
                // tagged Hant gives "zh_TW" and one tagged Hans gives "zh_CN", whatever the system
                // country is.
                if (locale.toString().endsWith("_#Hant")) {
                    currLangName = language + "_" + LanguageConstant.COUNTRY_TW;
                } else if (locale.toString().endsWith("_#Hans")) {
                    currLangName = language + "_" + LanguageConstant.COUNTRY_CN;
                } else {
                    // Untagged Chinese falls back to the system country: CN gives "zh_CN", TW
                    // gives "zh_TW", and any other country returns plain "zh".
                    currLangName = localLanguageToService(language, country);
                }
            } else {
                String country = DeviceUtil.getSystemCountry();
                currLangName = localLanguageToService(language, country);
            }

            if (null == currLangName) {
                currLangName = "";
            }
        }
        return currLangName;
    }

    /**
     * The first matching branch wins, and the country test comes before any rename, so language
     * "ko" with system country KZ returns "ru", not "kr". Languages not listed come back
     * unchanged, so "fr" returns "fr".
     */
    private static String localLanguageToService(String language, String country) {
        if (isRuCountry(language, country)) {
            return LanguageConstant.LANGUAGE_RU;
        } else if (LanguageConstant.LANGUAGE_ZH.equals(language) && LanguageConstant.COUNTRY_CN.equals(country)) {
            return LanguageConstant.LOCALE_ZH_CN;
        } else if (LanguageConstant.LANGUAGE_ZH.equals(language) && LanguageConstant.COUNTRY_TW.equals(country)) {
            return LanguageConstant.LOCALE_ZH_TW;
        } else if (LanguageConstant.LANGUAGE_KO.equals(language)) { 
            return LanguageConstant.LANGUAGE_KR;
        } else if (LanguageConstant.LANGUAGE_IN.equals(language)) {
            return LanguageConstant.LANGUAGE_ID;
        } else if (LanguageConstant.LANGUAGE_JA.equals(language)) {
            return LanguageConstant.LANGUAGE_JP;
        } else if (LanguageConstant.LANGUAGE_AR.equals(language)) {
            return LanguageConstant.LANGUAGE_ARB;
        } else if (LanguageConstant.LANGUAGE_VI.equals(language)) {
            return LanguageConstant.LANGUAGE_VN;
        } else if (LanguageConstant.LANGUAGE_UA.equals(language)) {
            return LanguageConstant.LANGUAGE_UK;
        } else if (LanguageConstant.LANGUAGE_PT.equals(language)) {
            return LanguageConstant.LANGUAGE_PT_BR;
        } else if (LanguageConstant.LANGUAGE_ES.equals(language)) {
            return LanguageConstant.LANGUAGE_ES_LA;
        } else {
            return language;
        }
    }

    /**
     * True when the system country is one of the nine listed codes, whatever the language, or when
     * the language is "ru" in any letter case.
     */
    private static boolean isRuCountry(String language, String country) {
        if (LanguageConstant.COUNTRY_AM.equals(country) || LanguageConstant.COUNTRY_GE.equals(country) || LanguageConstant.COUNTRY_UA.equals(country)
                || LanguageConstant.COUNTRY_TJ.equals(country) || LanguageConstant.COUNTRY_KZ.equals(country) || LanguageConstant.COUNTRY_BY.equals(country)
                || LanguageConstant.COUNTRY_AZ.equals(country) || LanguageConstant.COUNTRY_TM.equals(country) || LanguageConstant.COUNTRY_KG.equals(country)
                || LanguageConstant.LANGUAGE_RU.equalsIgnoreCase(language)) {
            return true;
        }
        return false;
    }

}
