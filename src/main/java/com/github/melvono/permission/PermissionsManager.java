/*
 * Checks at runtime whether the app holds a set of Android permissions, through one lazily created
 * shared instance that keeps no state. hasAllPermissions stops at the first permission not
 * granted, and an empty array gives true.
 */
package com.github.melvono.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsManager {
    private static PermissionsManager instance;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /** True when every one of the permissions is granted to the app. */
    public boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
