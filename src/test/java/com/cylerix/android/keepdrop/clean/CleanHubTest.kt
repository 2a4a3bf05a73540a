/*
 * Robolectric tests that open the clean hub on the host CleanHost.setUp prepares: a storage of
 * 1,000,000 blocks with 250,000 free, the file-backed media store and storage permissions. The
 * first test checks the hub's storage readout, which activity each tool button starts, and the
 * usage-access dialog shown when the usage-stats app op is denied. The second test installs two
 * test packages, gives only one a foreground event, and checks the order of the app list and the
 * uninstall intent. Every activity controller built here is added to started, and tearDown closes
 * them all before CleanHost deletes the files the test made.
 */
package com.cylerix.android.keepdrop.clean

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepclean.ui.imageclean.ImageCleanScanActivity
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.clean.file.LargeFileCleanActivity
import com.cylerix.android.keepdrop.clean.trash.TrashListActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.StorageUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/** The clean hub and the unused apps, as the More screen's "Clean" opens them. */
@RunWith(RobolectricTestRunner::class)
class CleanHubTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each controller built by hub() or by a test is appended here, so tearDown can close every
     * activity the test opened.
     */
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() = CleanHost.setUp()

    @After
    fun tearDown() {
        started.forEach { it.close() }
        CleanHost.tearDown()
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are bound when
     * get() returns it.
     */
    private fun hub() = Robolectric.buildActivity(TrashCleanActivity::class.java, Intent(app, TrashCleanActivity::class.java)).setup().also { started += it }

    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * consumes one start; it yields null when nothing was started.
     */
    private fun opened(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Runs the main-looper tasks due within 500 ms of the looper's own clock, which is enough for
     * a posted dialog or start to happen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun hubShowsStorageUseAndOpensEachToolWithUsageAccessExplainedFirst() {
        val hub = hub().get()
        // 250,000 of 1,000,000 blocks are free, so 750,000 are used and the bar reads 750,000 /
        // 1,000,000 = 75 percent.
        assertEquals(75, hub.findViewById<ProgressBar>(R.id.pbFileProgress).progress)
        assertEquals(app.getString(R.string.text_used) + StorageUtil.convertStorage(750_000L * ShadowStatFs.BLOCK_SIZE),
            hub.findViewById<TextView>(R.id.hasUse).text.toString())
        assertEquals(app.getString(R.string.text_total) + StorageUtil.convertStorage(1_000_000L * ShadowStatFs.BLOCK_SIZE),
            hub.findViewById<TextView>(R.id.allSize).text.toString())

        // Each click must start exactly its own screen; because opened() consumes the start, the
        // next button is checked against a clean queue.
        for ((button, screen) in listOf(R.id.trashFileScan to TrashListActivity::class, R.id.cleanImageScan to ImageCleanScanActivity::class,
                R.id.largeFileScan to LargeFileCleanActivity::class)) {
            hub.findViewById<View>(button).performClick()
            assertEquals(screen.java.name, opened())
        }

        // without usage access (and with a settings page to grant it) a dialog explains first
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            ResolveInfo().apply { isDefault = true; activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "UsageAccess" } })
        // The settings activity registered above makes ACTION_USAGE_ACCESS_SETTINGS resolvable,
        // and MODE_IGNORED below denies the usage-stats op for this uid and package, which is the
        // case that should show the dialog.
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        hub.findViewById<View>(R.id.appScan).performClick()
        idle()
        // Before the dialog is confirmed no activity may have been started.
        assertNull(opened())
        // single() fails if no ShareCommonDialog or more than one is attached to the hub.
        val dialog = (hub as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ShareCommonDialog>().single()
        assertEquals(app.getString(R.string.guide_access_permission), dialog.requireView().findViewById<TextView>(R.id.dialog_content).text.toString())
        // Confirming the dialog is what starts the app list in this case.
        dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(AppCleanActivity::class.java.name, opened())

        // with access the app list opens at once
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        hub.findViewById<View>(R.id.appScan).performClick()
        idle()
        assertEquals(AppCleanActivity::class.java.name, opened())
        // Lets the media index started by the app button reach isLoadComplete before the test
        // ends; the result is not asserted here.
        Start.runUntil(20) { DataUtil.isLoadComplete }
    }

    @Test
    fun unusedAppsAreThoseWithoutForegroundUseAndUninstallGoesToTheSystem() {
        // Each package gets a copy of its test APK in the cache folder as its source, so the app
        // can read a label and icon from a real archive.
        for (name in listOf("usedapp", "idleapp")) {
            val apk = File(app.cacheDir, "$name.apk").apply { writeBytes(CleanHost::class.java.getResourceAsStream("$name.apk")!!.use { it.readBytes() }) }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.example.$name"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.$name"; sourceDir = apk.path; publicSourceDir = apk.path }
            })
        }
        val usage = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // Only usedapp gets a foreground event, one hour (3,600,000 ms) back; idleapp has none, so
        // it is expected among the unused apps.
        shadowOf(usage).addEvent("com.example.usedapp", System.currentTimeMillis() - 3_600_000, UsageEvents.Event.MOVE_TO_FOREGROUND)

        // the hub's app button starts the media index, then the list of apps
        DataUtil.isStartScan = false
        // Both flags are process-wide, so an earlier test may have left them set; clearing them
        // makes the click start a fresh index.
        DataUtil.isLoadComplete = false
        hub().get().findViewById<View>(R.id.appScan).performClick()
        // The started intent is kept so the list screen can be built with exactly the extras the
        // hub sent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AppCleanActivity::class.java.name, intent.component?.className)
        assertTrue("media index done", Start.runUntil(30) { DataUtil.isLoadComplete })
        val screen = Robolectric.buildActivity(AppCleanActivity::class.java, intent).setup().also { started += it }.get()
        val rv = screen.findViewById<RecyclerView>(R.id.otherAppRv)
        // Waits until the adapter is set and at least one row is attached, since the list fills
        // after the index.
        assertTrue("apps listed", Start.runUntil(20) { rv.adapter != null && rv.childCount > 0 })

        // Entries that are not FluterApkInfoItem are the section headers and map to "head".
        val rows = screen.allDatas.map { (it as? FluterApkInfoItem)?.packageName ?: "head" }
        // Only headers and the two test packages are kept, so other installed packages do not
        // matter; the unused section comes first, so the order is head, idleapp, head, usedapp.
        assertEquals(listOf("head", "com.example.idleapp", "head", "com.example.usedapp"), rows.filter { it == "head" || it.startsWith("com.example.") })
        // The app itself must appear in neither the unused nor the used list.
        assertTrue(screen.unUsedApps.none { it.packageName == app.packageName } && screen.hasUsedApps.none { it.packageName == app.packageName })

        val idleRow = rows.indexOf("com.example.idleapp")
        // An exact 1080 by 4000 layout binds every row; findViewHolderForAdapterPosition returns
        // null for a row never laid out, and the !! below would then fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(idleRow)!!.itemView.findViewById<View>(R.id.unInstallButton).performClick()
        val uninstall = shadowOf(app).nextStartedActivity
        // Uninstall is handed to the system as ACTION_DELETE with a package: URI for the idle app.
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        assertEquals("package:com.example.idleapp", uninstall.dataString)
    }
}
