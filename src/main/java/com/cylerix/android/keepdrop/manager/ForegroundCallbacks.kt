package com.cylerix.android.keepdrop.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * Tells listeners when the app as a whole goes to the background (no activity resumed) or comes
 * back. Pausing is confirmed after a short delay, so moving between two activities is not reported.
 */
class ForegroundCallbacks private constructor() : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onBecameForeground()
        fun onBecameBackground()
    }

    private val listeners = ArrayList<Listener>()
    private val handler = Handler(Looper.getMainLooper())
    private var foreground = false
    private var paused = true
    private var check: Runnable? = null

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false
        val wasBackground = !foreground
        foreground = true
        check?.let { handler.removeCallbacks(it) }
        if (wasBackground) {
            listeners.forEach { it.onBecameForeground() }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
        check?.let { handler.removeCallbacks(it) }
        check = Runnable {
            if (foreground && paused) {
                foreground = false
                listeners.forEach { it.onBecameBackground() }
            }
        }.also { handler.postDelayed(it, CHECK_DELAY) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val CHECK_DELAY = 500L
        private var instance: ForegroundCallbacks? = null
        private var registeredWith: Application? = null

        /**
         * Registers the single instance with the application on first use (again for a new one).
         */
        @JvmStatic
        fun get(application: Application): ForegroundCallbacks {
            return instance?.takeIf { registeredWith === application } ?: ForegroundCallbacks().also {
                instance = it
                registeredWith = application
                application.registerActivityLifecycleCallbacks(it)
            }
        }
    }
}
