/*
 * Gathers device facts: external-storage paths and free space, the system locale, network type and
 * IP address, screen and call state, and a stable device ID of 32 hex characters. The ID is the
 * main flow. getDeviceID first returns the cached static DeviceID. Next it tries the preferences,
 * then an ID file on external storage, and verifiedID checks each value. Only when both fail does
 * it build a new ID from getDeviceIDRaw, normalise it and write it back to both stores. deviceID16
 * packs that ID into 16 bytes, and the other methods query system services independently.
 */
package com.syvitia.common;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * @brief 一些杂项的处理
 */
public class DeviceUtil {

    /**
     * Result of getNetWorkTypeIP: nType holds a NETWORKTYPE_ code and stays 0 when no network is
     * connected; strIP holds the address found for that network, or null.
     */
    public static class P2PNetInfo {
        public int nType;
        public String strIP;
    }

    //sd卡是否可以用
    public static boolean isSDcardEnabel() {
        String sdCardStatus = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(sdCardStatus);
    }

    //对外获取SDCard根
    public static String getSDCardRootPath() {
        // Returns null when storage is not mounted, so callers such as getSavedDeviceIDDisk check
        // for an empty path before building a File.
        File sdCardPath = null;
        if (isSDcardEnabel()) {
            sdCardPath = Environment.getExternalStorageDirectory();
            if (sdCardPath != null) {
                return sdCardPath.toString();
            }
        }
        return null;
    }

    //兼容4.4之后没有权限的获得应用文件目录
    public static String getSDCardFilePath(Context context) {
        File file = null;
        if (isSDcardEnabel()) {
            // From KitKat on, the app's own external files directory is preferred; when it is null
            // or does not exist, the shared storage root is returned instead.
            if (hasKitka() && context != null) {
                file = context.getExternalFilesDir(null);
                if (file == null || !file.exists()) {
                    return Environment.getExternalStorageDirectory().toString();
                } else {
                    return file.toString();
                }
            } else {
                return Environment.getExternalStorageDirectory().toString();
            }
        }
        return null;
    }

    /****
     * 获取sdcard可写空间大小
     *
     * @return
     */
    public static long getSdCardAvailaleSize() {
        // The result is in KiB, or -1 when storage is unmounted or the byte-count method is
        // missing.
        if (isSDcardEnabel()) {
            //取得sdcard文件路径
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getAbsolutePath());
            //获取单个数据块的大小(Byte)
            long blocSize = -1;
            long availaBlock = -1;
            long availableSpare = -1;
            // Before JELLY_BEAN_MR2 the size is block size times free blocks, and later versions
            // read the available bytes directly; both are divided by 1024. Example: 4096-byte
            // blocks with 1000 free give 4096*1000/1024 = 4000.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blocSize = statFs.getBlockSize();
                availaBlock = statFs.getAvailableBlocks();
                availableSpare = (blocSize * availaBlock) / 1024;
            } else {
                try {
                    availableSpare = statFs.getAvailableBytes() / 1024;
                } catch (NoSuchMethodError e) {
                    return -1;
                }
            }
            return availableSpare;
        } else {
            return -1;
        }
    }

    /**
     * neededSpaceK uses the same KiB unit; a negative size from getSdCardAvailaleSize means
     * unavailable, so the answer is false.
     */
    public static boolean isSdCardAvailale(long neededSpaceK) {
        long availableSpare = DeviceUtil.getSdCardAvailaleSize();
        if (availableSpare >= 0) {
            return availableSpare >= neededSpaceK;
        } else {
            return false;
        }
    }

    public static boolean isSdCardAvailale() {
        // The default requirement is 500 KiB.
        return isSdCardAvailale(500);
    }

    /**
     * Version stamp written after stored IDs as #stamp#. verifiedDeviceIDVersion rejects stored
     * IDs whose stamp is lower than this, so raising it makes older stored IDs fail verification.
     */
    private static final int DeviceIDVersion = 20180209;

    /**
     * 尽量获取设备id
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    private static String getDeviceIDRaw(Context context) {
        // Tries sources in order: the wlan interface MAC, the Android ID, then the WifiManager
        // MAC. A random UUID is the last resort, used when the result is empty or contains fifteen
        // zeros in a row.
        String deviceId = null;
        try {
            deviceId = getMACWithSystem();

            // A missing MAC or this fixed placeholder address falls through to the Android ID.
            if (TextUtils.isEmpty(deviceId) || "02:00:00:00:00:00".equals(deviceId)) {
                deviceId = getAndroidID(context);
            }

            // This specific Android ID value is treated as unusable, just like an empty one.
            if (TextUtils.isEmpty(deviceId) || "9774d56d682e549c".equalsIgnoreCase(deviceId)) {
                deviceId = getMAC(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // This check sits outside the try block, so a source that throws still ends in a random
        // UUID.
        if (TextUtils.isEmpty(deviceId) || deviceId.contains("000000000000000")) {
            deviceId = getDeviceUUID();
        }

        return deviceId;
    }

    /**
     * Returns an empty string, never null, when there is no context or no saved value; getDeviceID
     * relies on this when it calls strCode.length().
     */
    private static String getSavedDeviceIDSharedPre(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("DeviceID", 0);
        return sp.getString("DeviceID", "");

    }

    /**
     * Reads the stored ID string from the ID file, first under the storage root and then under the
     * app's files path. The result may still carry its #stamp# suffix.
     */
    private static String getSavedDeviceIDDisk(Context context) {
        String deviceID = null;
        File file = null;
        try {
            String sdPath = getSDCardRootPath();

            if (!TextUtils.isEmpty(sdPath)) {
                file = new File(sdPath, "IGG_UUID8");
                deviceID = IOUtil.loadStringFromFile(file);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The app-specific path is tried when the root file was not built, does not exist, or gave
        // nothing.
        if ((file == null || !file.exists() || TextUtils.isEmpty(deviceID))) {
            try {
                String path = getSDCardFilePath(context);
                if (!TextUtils.isEmpty(path)) {
                    file = new File(path, "IGG_UUID8");
                    deviceID = IOUtil.loadStringFromFile(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deviceID;
    }

    /**
     * Stores the bare 32-character ID without the version suffix; getDeviceID appends the current
     * stamp when it reads the value back.
     */
    private static void savedDeviceIDSharedPre(Context context, String deviceID) {
        // This method never writes an empty ID, so an empty preference means no ID has been stored
        // through it.
        if (TextUtils.isEmpty(deviceID)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("DeviceID", 0);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("DeviceID", deviceID);
        ed.apply();

    }

    /**
     * Writes ID#stamp# to the root-level file, and falls back to the app-specific directory only
     * when that write did not succeed. An existing file is never overwritten in either place.
     */
    private static void savedDeviceID(Context context, String deviceID) {
        boolean isSuccess = false;
        try {
            String sdPath = getSDCardRootPath();
            if (!TextUtils.isEmpty(sdPath)) {
                File deviceIdFile = new File(sdPath, "IGG_UUID8");
                if (!deviceIdFile.exists()) {
                    isSuccess = IOUtil.saveStringToFile(deviceID + "#" + DeviceIDVersion + "#", deviceIdFile, false);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (isSuccess) {
            return;
        }

        try {
            String path = getSDCardFilePath(context);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path, "IGG_UUID8");
                if (!file.exists()) {
                    IOUtil.saveStringToFile(deviceID + "#" + DeviceIDVersion + "#", file, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only if UUID generation throws. getDeviceID's normalising loop later drops the
     * dashes.
     */
    private static String getDeviceUUID() {
        String deviceId = null;
        try {
            deviceId = UUID.randomUUID().toString();// must replace -
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 获取手机MAC地址（只有已打开wifi才有效）
     *
     * @param context
     * @return
     */
    public static String getMAC(Context context) {
        // Returns an empty string if the Wi-Fi service or connection info throws; otherwise it
        // returns whatever WifiInfo gives, which may be null.
        String macaddr = "";
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            macaddr = wifiInfo.getMacAddress();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return macaddr;
    }

    /**
     * Reads the wifi.interface system property (default wlan0) and forces wlan0 when the name does
     * not start with wlan. It then formats the MAC of the first interface with that name, or of an
     * interface with no name. Any error gives null.
     */
    public static String getMACWithSystem() {
        try {
            String interfaceName = SystemProperties.get("wifi.interface", "wlan0");
            if (!interfaceName.startsWith("wlan")) {
                interfaceName = "wlan0";
            }
            // Collections.list throws on a null enumeration, and the catch turns that into a null
            // result.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface iface : interfaces) {
                String name = iface.getName();
                // Only the first interface that passes this filter is examined; the loop returns
                // on it either way.
                if (name != null && !name.equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                String macAddress = getMacAddressString(iface);
                if (macAddress != null) {
                    return macAddress;
                } else {
                    return null;
                }
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Formats the hardware address as upper-case hex pairs joined by colons; for example, bytes
     * 0x0A and 0x1B give 0A:1B.
     */
    private static String getMacAddressString(NetworkInterface iface) throws SocketException {
        byte[] addr = iface.getHardwareAddress();
        if (addr == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        int  bytes = 0;
        for (byte b : addr) {
            // The signed bytes are summed, and a sum of 0, as from an all-zero address, makes the
            // method return null.
            bytes += (int) b;

            buf.append(String.format(Locale.US, "%02X:", b));
        }
        if (bytes == 0){
            return null;
        }
        // Drops the trailing colon left by the last %02X: format.
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    /**
     * 获取手机AndroidID
     *
     * @param context
     * @return
     */
    public static String getAndroidID(Context context) {
        // Reads the android_id setting through Settings.System; the value is null when the setting
        // is absent.
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Returns the 32-character lowercase hex ID, or an empty string when no source gives one, and
     * caches a usable result in the static DeviceID.
     */
    public static String getDeviceID(Context context) {
        // Only a cached value of exactly 32 characters skips the lookups.
        if (DeviceID != null && DeviceID.length() == 32) {
            return DeviceID;
        }

        // The preferences are checked first, then the disk file when they give no valid ID. Only a
        // string that passes verifiedID is reused; a bare 32-character preference value is checked
        // with the current version stamp appended.
        String strCode = getSavedDeviceIDSharedPre(context);
        String deviceId = verifiedID(strCode.length() == 32 ? strCode + "#" + DeviceIDVersion + "#" : strCode);
        if (TextUtils.isEmpty(deviceId)) {
            strCode = getSavedDeviceIDDisk(context);
            // The disk value already carries its #stamp# suffix, so it is checked as it is.
            deviceId = verifiedID(strCode);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceID = deviceId;
            // The strings differ when the ID came from the disk value with its suffix. Both stores
            // are then rewritten, which fills the preference from the file; the file write still
            // skips existing files. Example: 32 hex digits plus #stamp# from disk verify to the
            // bare 32 digits.
            if (!deviceId.equals(strCode)) {
                savedDeviceID(context, deviceId);
                savedDeviceIDSharedPre(context, deviceId);
            }

            return deviceId;
        }
        // No valid stored ID exists, so a new one is built from the raw sources.
        strCode = getDeviceIDRaw(context);
        if (TextUtils.isEmpty(strCode)) {
            DeviceID = null;
            // With no raw ID the cache is cleared and an empty string, not null, is returned;
            // deviceID16 then yields 16 zero bytes.
            return "";
        }

        // Builds exactly 32 characters. Hex digits are kept, with upper case lowered, and dashes
        // are skipped. Any other character becomes its code mod 16 as a hex digit. Once the input
        // runs out, '0' pads the rest and nZeros counts the padding. Example: in a MAC, ':' (58)
        // becomes 58%16 = 10, that is 'a'; a 36-character UUID yields its 32 hex digits.
        final int nCodeLen = strCode.length();
        int nZeros = 0;
        int i = 0;
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 32) {
            char ch;
            if (i < nCodeLen) {
                ch = strCode.charAt(i);
            } else {
                ch = 0;
            }
            if (!notHexNumber(ch)) {
                if (ch >= 'A' && ch <= 'Z') {
                    ch -= 'A';
                    ch += 'a';
                }
                sb.append(ch);
            } else {
                if (ch == 0) {
                    ++nZeros;
                    sb.append('0');
                } else if (ch != '-') {
                    int n = Math.abs((int) ch);
                    n = n % 16;
                    sb.append(toHexNumber(n));
                }
            }
            ++i;
        }

        deviceId = sb.toString();
        // The result is saved and cached only when at least one character came from the input; an
        // all-padding result is returned but not stored.
        if (nZeros < 32) //如果非全0
        {
            savedDeviceID(context, deviceId);
            savedDeviceIDSharedPre(context, deviceId);

            DeviceID = deviceId;
        }

        return deviceId;

    }

    /**
     * Returns the first 32 characters only when the trimmed input is longer than 32, its tail
     * passes verifiedDeviceIDVersion, and those 32 characters are all hex digits. Otherwise it
     * returns null. Inputs of exactly 32 characters, shorter ones and empty ones all give null,
     * which is why getDeviceID first appends the stamp to a bare preference value.
     */
    private static String verifiedID(String deviceID) {
        String newID = null;
        if (!TextUtils.isEmpty(deviceID)) {
            try {
                deviceID = deviceID.trim();
                int idLength = deviceID.length();
                if (idLength >= 32) {
                    if (idLength > 32) {
                        String versionPart = deviceID.substring(32, idLength);
                        if (!verifiedDeviceIDVersion(versionPart)) {
                            return null;
                        }

                        newID = deviceID.substring(0, 32);

                        boolean needNew = false;
                        char ch;
                        int c = newID.length();
                        for (int i = 0; i < c; ++i) {
                            ch = newID.charAt(i);

                            if (notHexNumber(ch)) {
                                needNew = true;
                                break;
                            }
                        }

                        if (needNew) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return newID;
    }


    /**
     * Parses the integer between the first two '#' characters of the tail and accepts it when it
     * is at least DeviceIDVersion. A tail under 10 characters, a missing '#', or a non-number
     * gives false. Example: '#20180209#' is 10 characters, parses to 20180209 and passes.
     */
    private static boolean verifiedDeviceIDVersion(String versionCode) {
        boolean isVerified = false;
        try {
            if (!TextUtils.isEmpty(versionCode) && versionCode.length() >= 10) { //最小 为 #yyyyMMdd#
                final String EXTRA_TAG = "#";
                int position0 = versionCode.indexOf(EXTRA_TAG);
                if (position0 != -1) {
                    int position1 = versionCode.indexOf(EXTRA_TAG, position0 + 1);
                    if (position1 != -1) {
                        // The trim allows spaces around the number; Integer.valueOf throws on
                        // anything else, and the catch turns that into false.
                        String timeCode = versionCode.substring(position0 + 1, position1).trim();
                        Integer versionTime = Integer.valueOf(timeCode);
                        if (versionTime >= DeviceIDVersion) {
                            isVerified = true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }

        return isVerified;
    }

    /**
     * Builds 16 random characters from the 62 letters and digits and returns their bytes in the
     * platform default charset; nothing is stored or cached.
     */
    public static byte[] getRandomDeviceID16ByTest() {
        char[] codes = new char[26 + 26 + 10];
        char first = 'a';
        char top = 'A';
        char digit = '0';
        // Fills a-z first, then A-Z, then 0-9.
        for (int i = 0; i < codes.length; ++i) {
            if (i < 26) {
                codes[i] = first;
                ++first;
            } else if (i < 26 + 26) {
                codes[i] = top;
                ++top;
            } else {
                codes[i] = digit;
                ++digit;
            }
        }//62

        Random r = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; ++i) {
            sb.append(codes[r.nextInt(26 + 26 + 10)]);
        }

        return sb.toString().getBytes();
    }

    /**
     * Cache shared by getDeviceID and deviceID16. It is set only to a verified or newly built ID
     * and cleared when no raw ID is found.
     */
    private static String DeviceID;

    /**
     * Packs pairs of hex characters into bytes, high nibble first; for example, 'a1' gives 0xa1.
     * Missing or non-hex characters count as 0, so an empty ID yields 16 zero bytes.
     */
    public static byte[] deviceID16(Context context) {
        String strID = getDeviceID(context);
        if (strID == null) {
            return null;
        }

        byte[] strbuf = strID.getBytes();
        byte[] outbuf = new byte[16];
        for (int i = 0; i < 16; ++i) {
            byte b0 = -1, b1 = -1;
            if (i * 2 <= strbuf.length - 1) {
                b0 = (byte) convertCharacter(strbuf[i * 2]);
            }
            if (i * 2 + 1 <= strbuf.length - 1) {
                b1 = (byte) convertCharacter(strbuf[i * 2 + 1]);
            }

            // A negative value marks a missing or non-hex character. For nibble 15, 15<<4 = 240 is
            // stored as -16, and -16+1 cast back to byte is 0xF1, so the bit pattern is kept.
            b0 = (byte) (b0 < 0 ? 0 : b0 << 4);
            b1 = b1 < 0 ? 0 : b1;

            outbuf[i] = (byte) (b0 + b1);
        }

        return outbuf;
    }


    /**
     * convert a character to byte
     *
     * @param b character for hex number(0-9,a-f,A-F)
     * @return hex byte otherwise -1;
     */
    private static int convertCharacter(byte b) {
        if (b >= '0' && b <= '9') {
            return (b - '0' + 0x00);
        } else if (b >= 'a' && b <= 'f') {
            return (b - 'a' + 0x0a);
        } else if (b >= 'A' && b <= 'F') {
            return (b - 'A' + 0x0a);
        } else {
            return -1;
        }
    }

    /**
     * True unless c is 0-9, A-F or a-f, so the NUL padding character and '-' both count as
     * non-hex.
     */
    private static boolean notHexNumber(char c) {
        return (('0' > c || '9' < c) &&
                ('A' > c || 'F' < c) &&
                ('a' > c || 'f' < c));
    }

    /**
     * Maps 0-15 to '0'-'9' and 'a'-'f'; any value outside that range gives 'f'.
     */
    private static char toHexNumber(int c) {
        if (c >= 0 && c <= 9) {
            return (char) (c + '0');
        } else if (c >= 10 && c <= 15) {
            return (char) (c - 10 + 'a');
        }

        return 'f';
    }

    public static String getSystemLanguage() {
        return getSystemLocale().getLanguage();
    }

    public static String getSystemCountry() {
        return getSystemLocale().getCountry();
    }

    /**
     * Returns the same value as getSystemCountry.
     */
    public static String getRegion() {
        return getSystemLocale().getCountry();
    }


    /**
     * Reads the configuration of the system resources rather than an app context, so it reflects
     * the device-wide settings.
     */
    public static Configuration getSystemConfiguration() {
        return Resources.getSystem().getConfiguration();
    }

    /**
     * @param configuration
     * @return
     */
    public static Locale getConfigurationLocale(Configuration configuration) {
        Locale locale;
        // On N and later the first entry of the locale list is used; earlier versions read the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            locale = localeList.get(0);
        } else {
            locale = configuration.locale;
        }
        return locale;
    }

    /**
     * @return
     */
    public static Locale getSystemLocale() {
        Configuration configuration = getSystemConfiguration();
        Locale locale;
        locale = getConfigurationLocale(configuration);
        // On N and later the first list entry is read again only when the list is non-empty;
        // otherwise the value from getConfigurationLocale stands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            if (localeList.size() > 0) {
                locale = localeList.get(0);
            }
        }
        return locale;
    }


    /**
     * Reports whether the Wi-Fi radio is switched on, not whether it is connected; a null context
     * or any error gives false.
     */
    public static boolean isWifiEnable(Context context) {
        if (context == null) {
            return false;
        }
        boolean isEnable = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            isEnable = wifiManager.isWifiEnabled();
        } catch (Throwable t) {
            t.printStackTrace();
            isEnable = false;
        }
        return isEnable;
    }

    public static boolean isWifiContected(Context context) {
        if (context == null) {
            return false;
        }
        // Checks the connection state of the Wi-Fi network only, whichever network is active.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (wifiNet != null && wifiNet.isConnected());
    }


    /**
     * @param context
     * @return 未知\wifi\mobile\ethenet\mac\等
     */
    public static String getActiveNetWorkName(Context context) {
        // Scans every network and keeps the type name of the last one in CONNECTED state, so when
        // several are connected the later entry wins; null when none is connected.
        if (context == null) {
            return null;
        }

        String name = null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] infos = manager.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        name = infos[i].getTypeName();
                    }
                }
            }
        }

        return name;
    }

    /**
     * The int holds the first octet in its lowest byte. Example: 0x0100A8C0 gives 192.168.0.1.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * Gives the address of the current Wi-Fi connection; an address of 0 yields 0.0.0.0.
     */
    private static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    /**
     * Walks every interface and address and returns the last non-loopback address seen, IPv4 or
     * IPv6, or null when there is none or an error occurs.
     */
    private static String gprsToLocalIpAddress() {
        String ipaddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                boolean first = true;
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipaddress = inetAddress.getHostAddress();
                        if (first) {
                            first = false;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        return ipaddress;
    }


    /**
     * 网络是否已连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkOnline(Context context) {
        // Looks only at the active network; no active network, a null context or any error gives
        // false.
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取代表联网状态的NetWorkInfo对象
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                //获取当前的网络连接是否可用
                result = networkInfo.isConnected();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Differs from isNetworkOnline by asking isAvailable instead of isConnected.
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取代表联网状态的NetWorkInfo对象
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                //获取当前的网络连接是否可用
                result = networkInfo.isAvailable();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 通过ping的返回值，可以了解通讯的状况。
     * * -c 1 只ping一次
     * * -s 16 定义数据包大小
     *
     * @param host
     * @return true 如果可以连接指定的主机或域名
     */
    public static boolean isAvailableByPing(String host) {
        // Runs a single ping through ShellUtils and treats exit code 0 as reachable; a null or
        // empty host gives false without running anything.
        boolean ret = false;
        if (null != host && host.length() > 0) {
            // only plain host names and addresses may reach the shell
            if (!host.matches("[A-Za-z0-9.:][A-Za-z0-9.:\\-]*")) {
                return false;
            }
            String commandFormat = "ping -c 1 -s 16 %s";
            String command = String.format(commandFormat, host);
            ShellUtils.CommandResult result = ShellUtils.execCmd(command, false);

            if (result.result == 0) {
                ret = true;
            }

            if (!TextUtils.isEmpty(result.errorMsg)) {
                // Both output streams are logged at error level for diagnosis; they do not change
                // the result.
                MLog.e("NetworkUtils", "isAvailableByPing() called err " + result.errorMsg);
            }

            if (!TextUtils.isEmpty(result.successMsg)) {
                MLog.e("NetworkUtils", "isAvailableByPing() called sucess " + result.successMsg);

            }
        }
        return ret;
    }


    /**
     * Codes matching the literals returned by getNetWorkType_woo and stored in P2PNetInfo.nType;
     * GetNetTypeString maps them to labels.
     */
    public static final int NETWORKTYPE_INVALID = 0;//不是wifi也不是2g或者3g信号
    public static final int NETWORKTYPE_WAP = 1;//wap上网模式
    public static final int NETWORKTYPE_2G = 2;
    public static final int NETWORKTYPE_3G = 3;
    public static final int NETWORKTYPE_WIFI = 4;
    public static final int NETWORKTYPE_ETHERNET = 5;

    /**
     * Maps the active network's type name to a code. No network, or one not connected, gives 0 and
     * WIFI gives 4. MOBILE gives 3 or 2 according to isFastMobileNetwork_woo, and any other
     * connected type gives 5. After an exception the method returns whatever ret held, 0 or 5.
     */
    public static int getNetWorkType_woo(Context context) {
        int ret = 0;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null || !info.isConnected())
                return 0;
            String netName = info.getTypeName();
            if (!info.isAvailable()) {
                MLog.d("DeviceUtil  getNetWorkType_woo :" + info.toString());
            }

            if ("WIFI".equalsIgnoreCase(netName)) {
                return 4;
            } else if ("MOBILE".equalsIgnoreCase(netName)) {
                // The IP looked up here is only logged.
                String ipaddress = gprsToLocalIpAddress();
                MLog.d("GPRS IP: " + ipaddress);

                boolean isFastMobileNet = isFastMobileNetwork_woo(context);
                if (isFastMobileNet) {
                    return 3;
                }
                return 2;
            } else {

                ret = 5;
                String ipaddress = gprsToLocalIpAddress();
                MLog.e("=== begin other Net Type Ip:");
                MLog.e("GPRS IP: " + ipaddress);
                MLog.e("=== End other Net Type Ip:");

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * EVDO, the HSPA family, UMTS, EHRPD and LTE count as fast. GPRS, EDGE, CDMA, 1xRTT, IDEN,
     * unknown and any unlisted type count as slow.
     */
    private static boolean isFastMobileNetwork_woo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                //网络类型是“1xRTT” 属于2G ，速度较慢（50~100）
                return false;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                //网络类型是“CDMA” 属于2G ，速度较慢 (14~64)
                return false;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                //网络类型是“EDGE” 属于2.75G ，(112)
                return false;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                //网络类型是“EVDO_0” 电信的3G标准(0.4-1.0)
                return true;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                //网络类型是“EVDO_A” 电信的3.5G标准(3.1-5.3)
                return true;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                //网络类型是“GPRS” 属于2.5G (40)
                return false;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                //高速下行分组接入
                return true;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                //高速分组接入
                return true;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                //高速上行链路分组接入
                return true;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                //网络类型是“UMTS” 属于3G
                return true;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                //网络类型是“EHRPD”
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                //网络类型是EVDO_B
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                //网络类型是“HSPAP” 属于3G
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                //网络类型是“IDEN”
                return false;

            case TelephonyManager.NETWORK_TYPE_LTE:
                //网络类型是“LTE” 属于4G
                return true;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }


    /**
     * Works like getNetWorkType_woo but also fills an IP. Wi-Fi uses the connection's address and
     * mobile the last non-loopback interface address. Other types keep nType 0 and a null IP.
     */
    public static P2PNetInfo getNetWorkTypeIP(Context context) {
        P2PNetInfo ret = new P2PNetInfo();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected())
                return ret;

            String netName = networkInfo.getTypeName();
            MLog.e("  ==== " + networkInfo.toString());

            if ("WIFI".equalsIgnoreCase(netName)) {
                ret.nType = 4;
                ret.strIP = getWifiIp(context);
            } else if ("MOBILE".equalsIgnoreCase(netName)) {
                String ipaddress = gprsToLocalIpAddress();
                MLog.e("GPRS IP: " + ipaddress);

                boolean isFastMobileNet = isFastMobileNetwork_woo(context);
                if (isFastMobileNet) {
                    ret.nType = 3;
                } else {
                    ret.nType = 2;
                }
                ret.strIP = ipaddress;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    /****************** android 版本判断 ************************/
    public static boolean hasFroyo() {
        // Can use static final constants like FROYO, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerBread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasGingerBreadMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellybean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Tests strictly above KITKAT_WATCH, so it is true only from the next level on, while hasKitka
     * includes KitKat itself.
     */
    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean hasKitka() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Prefixes the brand when the model does not already contain it, compared case-insensitively.
     * Example: model 'X1' and brand 'Foo' give 'Foo X1'.
     */
    public static String getPhoneName() {
        String android = Build.MODEL;//手机型号
        if (TextUtils.isEmpty(android)) {
            return "";
        }

        String manufacturer = Build.BRAND;
        if (!android.toLowerCase().contains(manufacturer.toLowerCase())) {
            android = manufacturer + " " + android;
        }
        return android;
    }

    public static boolean hasCamera(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * Any call state other than idle, ringing included, counts as being in a call.
     */
    public static boolean isInPhoneCall(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when the keyguard restricts input; a missing service or any error gives false.
     */
    public static boolean isScreenLocked(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean mKeyguardSecure = km.inKeyguardRestrictedInputMode();
            if (mKeyguardSecure) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Acquires a wake lock that turns the screen on and releases it at once. The wake-up happens
     * on acquire, so the screen then follows its normal timeout.
     */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            // 点亮屏幕
            wakeLock.acquire();
            // 释放
            wakeLock.release();
        } catch (Exception e) {
            MLog.d("wakeScreen", e.getMessage());
        }
    }

    /**
     * Labels for the NETWORKTYPE_ codes; ETHERNET (5) and unknown codes fall to the default and
     * give an empty string.
     */
    public static String GetNetTypeString(final int netType) {
        String netStr = "";
        switch (netType) {
            case NETWORKTYPE_INVALID: {
                netStr = "未知网络;";
                break;
            }
            case NETWORKTYPE_WAP: {
                netStr = "Wap 网络";
                break;
            }
            case NETWORKTYPE_2G: {
                netStr = "2G 网络";
                break;
            }
            case NETWORKTYPE_3G: {
                netStr = "3G和3G以上网络";
                break;
            }
            case NETWORKTYPE_WIFI: {
                netStr = "wifi网络";
                break;
            }
            default: {
                netStr = "";
            }
        }
        return netStr;
    }

}
