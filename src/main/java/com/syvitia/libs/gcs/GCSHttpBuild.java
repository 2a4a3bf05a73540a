/*
 * Builds the signed metadata for a request to the file-token server: a JSON device description, a
 * millisecond timestamp, a 10-character random nonce and an uppercase MD5 signature. All the work
 * happens in the constructor. It also writes base, nonce, timestamp and any extension headers into
 * the caller's sorted parameter map, then signs that map. Callers read the results through the
 * getters and copy them into HTTP headers, along with the kept extension headers that were signed.
 */
package com.syvitia.libs.gcs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.Utils;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.utils.IGGLibUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GCSHttpBuild {

  private String base; // Device parameters, JSON
  private long timestamp; // Current time stamp, unit: millisecond
  private String nonce; // Random string (10 characters)
  private String sign; // Encrypted string
  /**
   * Extension headers from the listener. Stays null when there is no listener or it returned null,
   * and callers use that null to skip adding extra headers.
   */
  private Map<String, String> extendHeadersMap;

  public String getBase() {
    return base;
  }

  public void setBase(String base) {
    this.base = base;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getNonce() {
    return nonce;
  }

  public void setNonce(String nonce) {
    this.nonce = nonce;
  }

  public String getSign() {
    return sign;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }

  /**
   * params must be a TreeMap so entries are visited in ascending key order, and it is modified in
   * place. Any exception is only printed, so fields assigned after the failing step keep their
   * defaults: null strings and a zero timestamp.
   */
  public GCSHttpBuild(Context context, TreeMap<String, Object> params, String key, GCSTokenGet.OnExtendHeadersListener onExtendHeadersListener) {
    try {
      JSONObject baseJObject = new JSONObject();
      // os, user_id, the two languages and channel are fixed values; only the device id, model,
      // app version and SDK level vary by device.
      baseJObject.put("os", 1);
      baseJObject.put("device_id",  DeviceUtil.getDeviceID(context));
      baseJObject.put("user_id", 0);
      baseJObject.put("device_model", DeviceUtil.getPhoneName());
      baseJObject.put("app_lang", "en");
      baseJObject.put("sys_lang", "en");
      baseJObject.put("app_version", AppUtil.getVersionCode(context));
      baseJObject.put("sys_version", String.valueOf(Build.VERSION.SDK_INT));
      baseJObject.put("channel", "");

      base = baseJObject.toString();
      timestamp = System.currentTimeMillis();
      nonce = IGGLibUtils.getRandomString(10);

      // Putting these into params places them under the signature, so the headers sent later must
      // carry exactly these values.
      params.put("base", base);
      params.put("nonce", nonce);
      params.put("timestamp",timestamp);

      if (onExtendHeadersListener != null) {
        Map<String, String> map = onExtendHeadersListener.onExtendHeaders();
        if (map != null) {
          // Extension headers join the signed set and overwrite any existing param with the same
          // key.
          params.putAll(map);
          extendHeadersMap = map;
        }
      }

      StringBuffer stringBuffer = new StringBuffer();
      for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
        String key1 = stringObjectEntry.getKey();
        Object value = stringObjectEntry.getValue();

        // The skip checks run only for non-empty keys. The 'content' key is always excluded, and a
        // key is also excluded when the listener's isPassKeySignAppend returns true for it.
        if (!TextUtils.isEmpty(key1)) {
          if (key1.equals("content")) {
            continue;
          }
          if (onExtendHeadersListener != null && onExtendHeadersListener.isPassKeySignAppend(key1)){
            continue;
          }
        }

        // With apply_token=1, file_key=abc and name=a.jpg this gives
        // apply_token=1&base={...}&file_key=abc&name=a.jpg&nonce=...&timestamp=...& in key order.
        // Each pair ends in '&', so key= can follow directly.
        stringBuffer.append(key1);
        stringBuffer.append("=");
        stringBuffer.append(value);
        stringBuffer.append("&");
      }

      // Remember where the signing key starts so it can be masked in the log
      int signKeyOffset = stringBuffer.length();
      stringBuffer.append("key");
      stringBuffer.append("=");
      stringBuffer.append(key);

      if (Constant.DebugMode) {
        Log.d("AAAAAAA 签名加密前",stringBuffer.substring(0, signKeyOffset) + "key=***");
      }

      // The hash covers the whole string, including key=<secret>. The secret is not added to
      // params; it is only mixed into the hash.
      sign = Utils.getMD5OfString(stringBuffer.toString()).toUpperCase();
      if (Constant.DebugMode) {
        Log.d("AAAAAAA 加密后",sign);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public Map<String, String> getExtendHeadersMap() {
    return extendHeadersMap;
  }

  public void setExtendHeadersMap(Map<String, String> extendHeadersMap) {
    this.extendHeadersMap = extendHeadersMap;
  }
}
