/*
 * Reads Android system properties by reflectively calling the static get(String) method of
 * android.os.SystemProperties, which is looked up once at class load. If the class or the method
 * cannot be resolved, or the call throws, the getters return "" or the caller's default instead of
 * propagating an exception.
 */
package com.cylerix.android.keepdrop.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemProperties {

    /**
     * Resolved once during static initialisation; it is null when the lookup failed, and both
     * getters check for that first.
     */
    private static final Method getStringProperty = SystemProperties.getMethod(SystemProperties.getClass("android.os.SystemProperties"));

    /**
     * Tries Class.forName first, then the system class loader; returns null only if both fail.
     */
    private static Class<?> getClass(String className) {
        Class<?> result = null;
        try {
            result = Class.forName(className);
            if (result == null) {
                throw new ClassNotFoundException();
            }
        } catch (ClassNotFoundException e) {
            try {
                result = ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException unused) {
                return null;
            }
        }
        return result;
    }

    private static Method getMethod(Class<?> cls) {
        Method method;
        if (cls == null) {
            return null;
        }
        try {
            method = cls.getMethod("get", String.class);
        } catch (Exception e) {
            method = null;
        }
        return method;
    }

    /**
     * 获取属性值
     */
    public static String get(String str) {
        Object obj;
        String result = "";
        if (getStringProperty != null) {
            try {
                // The receiver is null because the reflected get is static.
                obj = getStringProperty.invoke(null, new Object[]{str});
            } catch (Exception e) {
                return result;
            }
        } else {
            return result;
        }
        if (obj == null) {
            return result;
        }
        // The value is trimmed, so a stored " abc " comes back as "abc".
        return trimToEmpty(obj.toString());
    }

    /**
     * 获取属性值
     */
    public static String get(String str, String def) {
        String result = def;
        if (getStringProperty != null) {
            try {
                // The value is trimmed and an empty result becomes null, so def replaces it; e.g.
                // a value of "  " with def "x" returns "x". A non-String result fails the cast and
                // also yields def.
                return SystemProperties.defaultString(trimToNull((String) getStringProperty.invoke(null, new Object[]{str})), def);
            } catch (Exception unused) {
                return result;
            }
        } else {
            return result;
        }
    }

    private static String trimToNull(String str) {
        String trim = trim(str);
        return TextUtils.isEmpty(trim) ? null : trim;
    }

    private static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    private static String trim(String str) {
        return str == null ? null : str.trim();
    }

    private static String defaultString(String str, String defaultStr) {
        return str == null ? defaultStr : str;
    }
}
