/*
 * Robolectric tests drive the app's background parts and check what they leave behind. They cover
 * the keep-alive service's foreground bar and restart alarm, the hotspot service's broadcasts for
 * each platform answer, the package and connectivity receivers, and statistics events sent to the
 * server behind Start.server. The statistics checks rest on the before count, taken when the test
 * instance is built, and on reported(), which keeps flushing the client's buffer until a matching
 * event arrives. Each test starts after Start.rest() with the client's sending flag cleared, and
 * afterwards its screens are closed newest first.
 */
package com.cylerix.android.keepdrop.service

import android.app.AlarmManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.Switch
import androidx.core.content.ContextCompat
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.SettingActivity
import com.cylerix.android.keepdrop.game.UpdateGameRefresh
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.receiver.NetWorkChangeReceiver
import com.cylerix.android.keepdrop.service.alive.DaemonEnv
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.AppsInstalledUtil
import com.cylerix.android.keepdrop.util.ReportDataUtil
import com.google.gson.JsonObject
import com.syvitia.libs.statistics.IGGAgent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Background services, system receivers and statistics, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackgroundServicesTest {
    companion object {
        /** The back-end stand-in, which keepdrop.server points at for the JVM. */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun rest() {
        Start.rest()
        SPHelper.getInstance().setBoolean("is_first_open_app", false)
        // The statistics client is one per JVM: a batch post of an earlier test class that had not
        // called back by its end leaves it "sending" and holding every later batch.
        IGGAgent::class.java.getDeclaredField("sending").apply { isAccessible = true }.setBoolean(IGGAgent.getIGGAgent(), false)
    }

    @After
    fun close() {
        started.reversed().forEach { it.close() }
        // The sticky UpdateGameRefresh event stays on the default bus across tests, so it is
        // removed here.
        EventBus.getDefault().removeStickyEvent(UpdateGameRefresh::class.java)
    }

    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun main() = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().also { started += it }.get()

    /**
     * Takes started services off the queue until one of the given class; those skipped are
     * dropped, and first throws if the queue runs out first.
     */
    private fun startedService(type: Class<*>) = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == type.name }

    /** The statistics posts the stand-in received: each body {base, timestamp, events}. */
    private fun posts() = Start.server.stored("events").let { if (it.isJsonArray) it.asJsonArray.map { e -> e.asJsonObject["body"] }.filter { b -> b.isJsonObject }.map { b -> b.asJsonObject } else emptyList() }

    /**
     * Taken when the test instance is built, which JUnit does once per test, so reported() sees
     * only posts made during this test.
     */
    private val before = posts().size

    /** The first event named `name` that reached the stand-in during this test (the client asked to send its buffer), with the post's base. */
    private fun reported(name: String, key: String = "event"): Pair<JsonObject, JsonObject>? {
        var found: Pair<JsonObject, JsonObject>? = null
        // Each attempt asks the client to flush its buffer, then looks through the events of the
        // new posts, each paired with its post's base, for the first whose key field equals name.
        // found stays null if none appears within 30 s.
        Start.runUntil(30) {
            IGGAgent.getIGGAgent().cleanBuffer()
            found = posts().drop(before).flatMap { p -> p["events"].asJsonArray.map { it.asJsonObject to p["base"].asJsonObject } }
                    .firstOrNull { it.first[key]?.asString == name }
            found != null
        }
        return found
    }

    @Test
    fun keepAliveServiceRunsInTheForegroundAndIsRestartedWhenEnded() {
        // startServiceMayBind queues the start intent, which the service is then built from.
        DaemonEnv.startServiceMayBind(KeepLiveService::class.java, "test")
        val start = startedService(KeepLiveService::class.java)
        val service = Robolectric.buildService(KeepLiveService::class.java, start).create()
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(start, 0, 1))
        assertEquals(102, shadowOf(service.get()).lastForegroundNotificationId)
        assertEquals(R.layout.fast_notice, shadowOf(service.get()).lastForegroundNotification.contentView.layoutId)

        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Alarms whose PendingIntent targets KeepLiveService; there are none while the service
        // runs, and destroying it schedules exactly one restart.
        fun restarts() = alarms.scheduledAlarms.filter { it.operation != null && shadowOf(it.operation).savedIntent.component?.className == KeepLiveService::class.java.name }
        assertTrue(restarts().isEmpty())
        service.destroy()
        assertEquals(1, restarts().size)
    }

    @Test
    fun hotspotServiceBroadcastsWhatTheSystemAnswers() {
        val results = ArrayList<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { results += intent }
        }
        // Only WIFIAP_ACTION broadcasts are collected, in the order they arrive.
        ContextCompat.registerReceiver(app, receiver, IntentFilter(LocalHotService.WIFIAP_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        /** The platform's answer to the pending local-only hotspot request. */
        fun system(answer: String, vararg args: Any) {
            // Reads WifiManager's private mLOHSCallbackProxy field and invokes its method named
            // answer with args; idling then lets the service's reaction run.
            val proxy = WifiManager::class.java.getDeclaredField("mLOHSCallbackProxy").apply { isAccessible = true }.get(wifi)!!
            proxy.javaClass.methods.first { it.name == answer }.invoke(proxy, *args)
            idle()
        }

        // Each hotSpotOperation call queues a LocalHotService start, and that intent is fed to the
        // same service controller with start ids 1, 2 and 3.
        WifiApSwitch.hotSpotOperation(true)
        val service = Robolectric.buildService(LocalHotService::class.java, startedService(LocalHotService::class.java)).create().startCommand(0, 1)
        // A failure answer must produce exactly one broadcast, whose STATE is FAIL_STATE.
        system("onHotspotFailed", 2)
        assertEquals(LocalHotService.FAIL_STATE, results.single().getIntExtra(LocalHotService.STATE, 0))

        WifiApSwitch.hotSpotOperation(true)
        service.withIntent(startedService(LocalHotService::class.java)).startCommand(0, 2)
        // SoftApConfiguration's Builder is reached by reflection and given a known SSID and
        // passphrase, which the start broadcast must then carry.
        val builder = Class.forName("android.net.wifi.SoftApConfiguration\$Builder").getConstructor().newInstance()
        builder.javaClass.getMethod("setSsid", String::class.java).invoke(builder, "KeepDrop-Hot")
        builder.javaClass.getMethod("setPassphrase", String::class.java, Int::class.javaPrimitiveType).invoke(builder, "pass1234", 1)
        system("onHotspotStarted", builder.javaClass.getMethod("build").invoke(builder)!!)
        val up = results.last()
        assertEquals(LocalHotService.START_STATE, up.getIntExtra(LocalHotService.STATE, 0))
        // contains lets extra characters, such as quotes, surround the name.
        assertTrue(up.getStringExtra(LocalHotService.SSID)!!.contains("KeepDrop-Hot"))
        assertEquals("pass1234", up.getStringExtra(LocalHotService.PASSWORD))
        // The reservation is held on LocalHotService while the hotspot is up, and it is null again
        // after the off request.
        assertNotNull(LocalHotService.mReservation)

        WifiApSwitch.hotSpotOperation(false)
        service.withIntent(startedService(LocalHotService::class.java)).startCommand(0, 3)
        assertNull(LocalHotService.mReservation)
        // The off request also makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        app.unregisterReceiver(receiver)
    }

    @Test
    fun installedPackagesFollowInstallsAndRemovalsAndSilentInstallsAreReported() {
        main()
        val pkg = "org.example.notes"
        // The silently delivered apps come from the start's prefetch.
        assertTrue(Start.runUntil(30) { SPHelper.getInstance().getString("receive_silence_json", "") != "" })
        // A package: URI with ACTION_PACKAGE_ADDED is what the receivers react to; after idling,
        // both the installed check and the scanned app list must include the package, and the
        // event must reach the server.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        idle()
        assertTrue(AppsInstalledUtil.isInstalled(pkg))
        assertTrue(FileScanManager.apkDataInstalled.userItems.any { it.packageName == pkg })
        assertNotNull(reported("ASTA00100016"))

        // Removing the package takes it out of both again.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$pkg")))
        idle()
        assertFalse(AppsInstalledUtil.isInstalled(pkg))
        assertTrue(FileScanManager.apkDataInstalled.userItems.none { it.packageName == pkg })
    }

    @Test
    fun connectivityChangesRefreshGamesAndWifiResumesTheSender() {
        main()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The sender screen's receiver, registered as SendActivity.initBroad does.
        val sender = NetWorkChangeReceiver()
        var resumed = 0
        // Counts how often the receiver reports a Wi-Fi connection.
        sender.setOnWifiConnenct { resumed++ }
        app.registerReceiver(sender, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        fun network(state: NetworkInfo.State, type: Int) {
            // Sets the active network to a connected or disconnected NetworkInfo of the given
            // type, then broadcasts CONNECTIVITY_ACTION, the same action string the receiver above
            // was registered for.
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, state))
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
        }
        // Removed first so that the null check after the disconnect is not met by an event left
        // from MainActivity's start.
        EventBus.getDefault().removeStickyEvent(UpdateGameRefresh::class.java)
        network(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI)
        assertNull(EventBus.getDefault().getStickyEvent(UpdateGameRefresh::class.java))
        // A mobile connection posts the sticky UpdateGameRefresh but does not count as Wi-Fi; only
        // the Wi-Fi connection after it calls the callback, once.
        network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE)
        assertNotNull(EventBus.getDefault().getStickyEvent(UpdateGameRefresh::class.java))
        assertEquals(0, resumed)
        network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI)
        assertEquals(1, resumed)
        app.unregisterReceiver(sender)
    }

    @Test
    fun clickAndPropertyEventsReachTheCollectorWithTheirFields() {
        // Logging in gives UserManager the user id that each post's base must carry.
        val login = CountDownLatch(1)
        UserManager.autoLogin(object : AutoLoginListener {
            override fun onLoginCompleted(user: User) = login.countDown()
        })
        assertTrue(login.await(30, TimeUnit.SECONDS))
        val user = UserManager.getUserId()

        // A click: turning off downloads on mobile data in the settings.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().also { started += it }.get()
        // Toggling the switch is the click whose event is then looked for.
        settings.findViewById<Switch>(R.id.scNet).performClick()
        val (click, base) = reported("AMIN00100012")!!
        // The base is sent once per post and applies to all of its events, so it is checked once,
        // alongside the click's own timestamp.
        assertTrue(click["timestamp"].asLong > 0)
        assertEquals(user, base["user_id"].asString)
        assertEquals(1, base["os"].asInt)
        assertEquals(10103005, base["app_version"].asInt)
        assertTrue(base["device_id"].asString.isNotEmpty())

        // A click with its sub-id, and a user property.
        UpEventUtil.onClickEvent("ASTA00100014", "77", app)
        // Passing a sub-id to onClickEvent puts it in the event's sub_behavior_id.
        assertEquals("77", reported("ASTA00100014")!!.first["sub_behavior_id"].asString)
        ReportDataUtil.reportQuickNotificationEnable(false)
        // A user property is found by prop_key instead of event; it is sent as a businessStatus
        // event, and false is sent as the value N.
        val property = reported("Quick_Notification_Enable", "prop_key")!!.first
        assertEquals("businessStatus", property["event"].asString)
        assertEquals("N", property["prop_value"].asString)
    }
}
