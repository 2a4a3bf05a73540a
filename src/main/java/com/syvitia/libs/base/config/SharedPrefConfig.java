/*
 * Collects the string key names under which stored settings such as the user id, app key, URL,
 * language, channel, advertising id and event collection date are read and written.
 */
package com.syvitia.libs.base.config;

public interface SharedPrefConfig {

    String STORAGE = "storage";
    String USER_ID = "userId";
    public static final String APP_KEY = "app_key";
    public static final String URL = "url";
    public static final String APP_ID = "app_id_new";
    public static final String LANG = "language";
    public static final String MEMORY = "memory";
    public static final String CHANNEL = "channel";
    final public static String ADVERTISINGID = "AdvertisingId";
    public static final String GAMEIGGID = "gameIggId";
    final public static String KEY_COLLECT_EVENT_DATE = "collect_event_date";

}
