/*
 * Fixed on/off switches for scan beep, vibration, continuous scanning and QR decoding; as
 * constants they never change at run time.
 */
package com.cylerix.android.keepdrop.qrcode;

public class PreferenceConfig {
    public static final boolean KEY_PLAY_BEEP_ENABLE = true;//声音提示

    public static final boolean KEY_VIBRATE_ENABLE = true;//震动提示

    public static final boolean KEY_BULK_MODE_ENABLE = false;//是否连续扫描

    public static final boolean KEY_DECODE_QR_ENABLE = true;

}
