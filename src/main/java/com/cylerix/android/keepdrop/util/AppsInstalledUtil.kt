/*
 * Keeps an in-memory set of installed package names and tells registered PkgChanged listeners on
 * the main thread whenever it changes. init fills the set from scanned items, while add and remove
 * update single names, and each of these posts one notification.
 */
package com.cylerix.android.keepdrop.util

import android.os.Handler
import android.os.Looper

import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem

object AppsInstalledUtil {
    private val appsInstalled = HashSet<String>()
    private val cases = ArrayList<PkgChanged?>()

    interface PkgChanged {
        fun pkgChanged(pkg: String?)
    }

    fun register(changed: PkgChanged) {
        // Duplicate registrations are ignored, so a listener is called once per notification.
        if (!cases.contains(changed)) {
            cases.add(changed)
        }
    }

    fun unRegister(changed: PkgChanged) {
        cases.remove(changed)
    }

    private val MAIN_HANDLER = Handler(Looper.getMainLooper())
    fun notify(pkg: String? = null) {
        MAIN_HANDLER.post {
            cases.forEach {
                it?.pkgChanged(pkg)
            }
        }
    }

    fun init(data: ArrayList<FluterApkInfoItem>?, clear:Boolean=true): AppsInstalledUtil {
        // By default the old set is dropped; with clear = false the new names are merged into it.
        // Null or empty package names are skipped either way.
        if (clear) {
            appsInstalled.clear()
        }
        if ((data?.size ?: 0) > 0) {
            val installList = ArrayList<FluterApkInfoItem>()
            if (data != null) {
                installList.addAll(data)
            }
            for (fluterApkInfoItem in installList) {
                val packageName = fluterApkInfoItem.packageName
                if (packageName != null && packageName.length > 0) {
                    appsInstalled.add(packageName)
                }

            }
        }
        // Listeners get a null package here, unlike add and remove, which pass the changed name.
        notify()
        return this
    }

    fun isInstalled(packageName: String): Boolean {
        return appsInstalled.contains(packageName)
    }

    fun add(packageName: String) {
        appsInstalled.add(packageName)
        notify(packageName)
    }

    fun remove(packageName: String): Boolean {
        val ret = appsInstalled.remove(packageName)
        // Listeners are notified even when the name was not in the set; the return value reports
        // whether it was.
        notify(packageName)
        return ret
    }
}
