// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only the members this app calls, written from its calls.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Permissions for the picking calls of TakePhoto: the camera for a capture, external storage for both picks
 * (only below Android 10: from there the app's own files and picked content Uris need no storage permission).
 */
public class PermissionManager {
    public static final int REQUEST_CODE = 2000;

    public enum TPermissionType { GRANTED, DENIED, WAIT, NOT_NEED, ONLY_CAMERA_DENIED, ONLY_STORAGE_DENIED }

    private static List<String> needed(Method method) {
        List<String> permissions = new ArrayList<>();
        if (!method.getName().startsWith("onPick")) return permissions;
        if (method.getName().startsWith("onPickFromCapture")) permissions.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < 29) permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    /** GRANTED / NOT_NEED when the call may run now; WAIT when the missing permissions were just requested. */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        List<String> permissions = needed(method);
        if (permissions.isEmpty()) return TPermissionType.NOT_NEED;
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return TPermissionType.GRANTED;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /** Reads the answer to a request made by checkPermission; other request codes give NOT_NEED. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissions == null) return TPermissionType.NOT_NEED;
        boolean cameraDenied = false, storageDenied = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
            if (Manifest.permission.CAMERA.equals(permissions[i])) cameraDenied = true;
            else storageDenied = true;
        }
        if (permissions.length == 0) return TPermissionType.DENIED;
        if (cameraDenied && storageDenied) return TPermissionType.DENIED;
        if (cameraDenied) return TPermissionType.ONLY_CAMERA_DENIED;
        if (storageDenied) return TPermissionType.ONLY_STORAGE_DENIED;
        return TPermissionType.GRANTED;
    }

    /** Runs the held-back call when granted; reports a refusal to the listener. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        switch (type) {
            case GRANTED:
                if (invokeParam == null) return;
                try {
                    invokeParam.getMethod().invoke(invokeParam.getTarget(), invokeParam.getArgs());
                } catch (Exception e) {
                    listener.takeFail(null, e.toString());
                }
                break;
            case DENIED:
                listener.takeFail(null, "camera and storage permissions denied");
                break;
            case ONLY_CAMERA_DENIED:
                listener.takeFail(null, "camera permission denied");
                break;
            case ONLY_STORAGE_DENIED:
                listener.takeFail(null, "storage permission denied");
                break;
            default:
                break;
        }
    }
}
