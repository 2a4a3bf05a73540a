package com.cylerix.android.keepdrop.home

import android.os.Looper
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.guide.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as Android runs it: the manifest's application, then its launcher activity,
 * which opens the home screen; the four tabs switch the shown fragment.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensHomeWhoseTabsSwitchFragments() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, ShareApplication.application)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.mainFragment!!.isVisible)

        main.findViewById<android.view.View>(R.id.gameLl).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.gameFragment!!.isVisible)
        assertFalse(main.mainFragment!!.isVisible)

        main.findViewById<android.view.View>(R.id.vedioLl).performClick()
        main.findViewById<android.view.View>(R.id.myLl).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.myFragment!!.isVisible)
        assertTrue(main.recommendVeidoFragment!!.isAdded)
    }
}
