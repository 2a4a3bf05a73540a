/*
 * Holds shared constants for behavior recording and HTTP reporting: file names, record-time keys,
 * install-report keys and a few mutable settings that other code can reassign at runtime.
 */
package com.syvitia.libs.base.constant;

public class Constant {
    private static final String FILE_NAME = "userBehavior";
    /**
     * Mutable flag; while it is true, OkHttpUtility logs every event request body it sends.
     */
    public static boolean DebugMode = true;
    /**
     * These are not final, so other code can overwrite the app key and id below.
     */
    public static String APP_KEY = "IGG_APPKEY";
    public static String APP_ID = "IGG_APPID";
    public static final String TAGHTTPERROR = "TAGHTTPERROR";
    public static final String EVENT_PATH = "EVENT_PATH.txt";
    public static final String EVENT_REPORT_PATH = "EVENT_PATH_SEND.txt";

    public static final String CONTENT_KEY = "BEHAVIOR_CONTENT_NEW";
    //时间戳
    public static final String RECORD_TIME = "RECORD_DAY_TIME_1";
    public static final String RECORD_TIME_INTERACT = "RECORD_DAY_TIME_S_INTERACT_1";
    public static final String RECORD_DAY_TIME_USERID = "RECORD_DAY_TIME_S_USERID";
    public static final String RECORD_DAY_TIME_USERID_INTERACT = "RECORD_DAY_TIME_S_USERID_INTERACT";
    public static final String RECORD_DAY_TIME_INTERACT = "RECORD_DAY_INTERACT";
    public static final String REPORTINSTALLMD5 ="reportinstallmd5";
    public  static final String REPORTINSTALLTIME = "reportinstalltime";
    public static final String REPORTINSTALLTIMEUSE ="reportinstalltimeUse";
    public static String shareName = "IGG_Agent";


    public static final  String INSTALL_TIME="INSTALL_TIME";


}
