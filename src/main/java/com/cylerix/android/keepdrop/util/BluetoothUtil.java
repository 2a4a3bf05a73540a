/*
 * Calls Bluetooth methods through reflection. One opens an RFCOMM socket on a device and passes
 * any failure up to the caller. The other sets the adapter's discoverable timeout and scan mode
 * and swallows any failure.
 */
package com.cylerix.android.keepdrop.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.lang.reflect.Method;

import kotlin.jvm.JvmStatic;

public class BluetoothUtil {

    @JvmStatic
    public static BluetoothSocket getBluetoothSocket(BluetoothDevice bluetoothDevice) throws Exception {
        BluetoothSocket bluetoothSocket;
        final String methodName = "createRfcommSocket";
        // getMethod looks up the method on the device's runtime class, and the socket is built by
        // invoking it with the argument 1.
        Method method = bluetoothDevice.getClass().getMethod(methodName, int.class);
        bluetoothSocket = (BluetoothSocket) method.invoke(bluetoothDevice, 1);
        return bluetoothSocket;
    }

    @JvmStatic
    public static void setDiscoverableTimeout(BluetoothAdapter bluetoothAdapter) {
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);

            // The timeout is set before the scan mode, and any failure is only printed, so the
            // first call can stick while the second one fails.
            setDiscoverableTimeout.invoke(bluetoothAdapter, 0);
            setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
