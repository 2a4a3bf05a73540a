/*
 * Static helpers that read and switch the Wi-Fi and Bluetooth radios, detect a carrier proxy on
 * the active network, read the hotspot state through reflection, trim quotes from SSID strings and
 * list nearby shared networks. All members sit in the companion object, so callers use them
 * without an instance. The Wi-Fi helpers that take no Context get the WifiManager from
 * ShareApplication.application, so that application must be set before they are called.
 */
package com.cylerix.android.keepdrop.util

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.ConnectivityManager
import android.net.Proxy
import android.net.wifi.WifiManager
import com.cylerix.android.keepdrop.ShareApplication
import com.blankj.utilcode.util.StringUtils
import java.lang.reflect.InvocationTargetException
import java.util.Locale

class NetUtils {
    companion object {
        const val TAG = "NetUtils"

        /**
         * 判断Wi-Fi是否已开启
         */
        fun isWifiConnect(): Boolean {
            // If the application or its context is null, the safe-call chain yields null and the
            // non-null cast throws instead of returning false.
            val wifiManager = ShareApplication.application?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return wifiManager.isWifiEnabled
        }

        fun turnOnWifi(isOpen: Boolean): Boolean {
            val wifiManager = ShareApplication.application?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // 状态不一致时才切换
            if (wifiManager.isWifiEnabled != isOpen) {
                return wifiManager.setWifiEnabled(isOpen)
            }
            return true;
        }

        fun getBluetoothStatus(context: Context): Int {
            // 获取本地蓝牙适配器，即蓝牙设备。
            var adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
            // 没有蓝牙模块.
            if (adapter != null) {
                // Returns 1 when the device has no adapter, 2 when Bluetooth is on and 3 when it
                // is present but off.
                if (adapter.isEnabled) {
                    return 2;
                } else {
                    return 3;
                }
            } else {
                return 1;
            }
        }

        /* 开启或关闭蓝牙 */
        fun turnOnBluetooth(isOpen: Boolean): Boolean {
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (isOpen) {
                // With no adapter, both enabling and disabling report false.
                return mBluetoothAdapter?.enable() ?: false
            } else {
                return mBluetoothAdapter?.disable() ?: false
            }
        }

        /**
         * 表示代理已连接
         */
        fun isProxyConnect(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            // Only a non-Wi-Fi active network is checked, and only when both the subtype name and
            // extra info are present; otherwise the result is false.
            if (info != null && "wifi" != info.typeName.lowercase(Locale.getDefault())) {
                val netMode = info.subtypeName
                val proxyHost: String?
                val proxyPort: Int
                val proxyStr = info.extraInfo
                if (netMode != null && proxyStr != null) {
                    // A CDMA subtype counts as proxied only if a default proxy host exists and the
                    // port is not -1; any other subtype counts when the extra info contains "wap",
                    // for example extra info "xxwap" gives true.
                    if (netMode.lowercase(Locale.getDefault()).contains("cdma")) {
                        proxyHost = Proxy.getDefaultHost()
                        proxyPort = Proxy.getDefaultPort()
                        return proxyHost != null && proxyPort != -1
                    } else if (proxyStr.contains("wap")) {
                        return true
                    }
                }
            }

            return false
        }

        fun isWifiApOpen(context: Context): Boolean {

            try {

                val wifimanager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

                // Calls the hidden getWifiApState method and compares its result with the
                // WIFI_AP_STATE_ENABLED field; the four reflection exceptions caught below end in
                // false, while any other exception propagates.
                val method = wifimanager::class.java.getDeclaredMethod("getWifiApState")

                val wifiap = method.invoke(wifimanager) as Int

                val field = wifimanager::class.java.getDeclaredField("WIFI_AP_STATE_ENABLED")

                val value = field.get(wifimanager) as Int

                if (wifiap == value) {

                    return true
                }
            }catch (noSuchMethodException: NoSuchMethodException){
                noSuchMethodException.printStackTrace()
            } catch (illegalAccessException: IllegalAccessException) {
                illegalAccessException.printStackTrace()
            } catch (invocationTargetException: InvocationTargetException) {
                invocationTargetException.printStackTrace()
            } catch (noSuchFieldException: NoSuchFieldException) {
                noSuchFieldException.printStackTrace()
            }

            return false
        }

        /**
         * 去除字符串两边的双引号
         */
        @JvmStatic
        fun subNetString(strNet: String?):String {
            var strResult = strNet
            if (!StringUtils.isEmpty(strResult)) {
                // At most one leading and one trailing quote are removed, so "\"Home\"" becomes
                // "Home", a lone "\"" becomes "", and null becomes "".
                if (strResult!!.startsWith("\"")) {
                    strResult = strResult.substring(1, strResult.length)
                }

                if (strResult.endsWith("\"")) {
                    strResult = strResult.substring(0, strResult.length - 1)
                }
            }
            return strResult ?: "";
        }

        fun getWifiList(): List<String> {
            val list = ArrayList<String>()
            val wifiManager = ShareApplication.application?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The results read next are those the system holds at that moment, which need not come
            // from this scan.
            wifiManager.startScan()//开始扫描
            //获取扫描结果
            val scanResults = wifiManager.scanResults
            if (scanResults.isNotEmpty()) {
                val stringBuffer = StringBuffer()
                for (item in scanResults) {
                    stringBuffer.append(item.SSID)
                    stringBuffer.append("||")
                    // Only SSIDs with the "AndroidShare_" prefix are kept, in scan order and with
                    // duplicates.
                    if (item.SSID.startsWith("AndroidShare_")) {
                        list.add(item.SSID)
                    }
                }
            }
            return list
        }
    }
}
