/*
 * Shared constants: one request code and a set of permission name strings, most of them Android
 * platform permission names, for callers to use when asking for or checking access.
 */
package com.cylerix.android.keepdrop.clean.model;

public interface Permission {
    /**
     * Fixed code 300, to be matched against the request code that comes back with a result.
     */
    int REQUEST_CODE_SETTING = 300;
    String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    String PACKAGE_USAGE_STATS = "android.permission.PACKAGE_USAGE_STATS";
    String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
    /**
     * Holds the platform name for fine location access, despite the FIND spelling of the constant.
     */
    String FIND_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    String CALL_PHONE = "android.permission.CALL_PHONE";
    String READ_PHONE_NUMBERS = "android.permission.READ_PHONE_NUMBERS";
    /**
     * Unlike the others it has no android.permission prefix, so it is not a platform permission
     * name.
     */
    String BACKGROUND_POP = "BACKGROUND_POP";
    String NOTIFICATION_LISTENER = "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE";
    String READ_CONTACTS = "android.permission.READ_CONTACTS";
    String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    String CAMERA = "android.permission.CAMERA";
    String BIND_ACCESSIBILITY_SERVICE = "android.permission.BIND_ACCESSIBILITY_SERVICE";
    String BIND_DEVICE_ADMIN = "android.permission.BIND_DEVICE_ADMIN";
}
