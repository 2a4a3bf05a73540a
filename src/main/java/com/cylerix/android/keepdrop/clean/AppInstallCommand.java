/*
 * Plain mutable holder of a flag, a package name and an AppInfo.
 */
package com.cylerix.android.keepdrop.clean;

import com.cylerix.android.keepdrop.clean.model.AppInfo;

public class AppInstallCommand {
    public boolean isInstall;
    public String pkgName;
    public AppInfo appInfo;
}
