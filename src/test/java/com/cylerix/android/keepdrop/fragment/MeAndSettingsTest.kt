package com.cylerix.android.keepdrop.fragment

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.LocaleList
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.AboutActivity
import com.cylerix.android.keepdrop.account.FeedbackActivity
import com.cylerix.android.keepdrop.account.PersonActivity
import com.cylerix.android.keepdrop.account.SettingActivity
import com.cylerix.android.keepdrop.data.net.model.ResponseUser
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.socket.business.SocketAvatarApi
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.ui.dialog.EvaluateDialog
import com.cylerix.android.keepdrop.ui.dialog.LanguageDialog
import com.cylerix.android.keepdrop.ui.dialog.UpdateDialog
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.google.gson.JsonObject
import com.jph.takephoto.model.TImage
import com.syvitia.libs.statistics.IGGAgent
import com.jph.takephoto.model.TResult
import net.gotev.uploadservice.UploadService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowProcess
import unnamed.RestartDialog
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

/** The Me tab and what it opens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeAndSettingsTest {
    companion object {
        /** The back-end stand-in, which keepdrop.server points at for the JVM. */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val sp = SPHelper.getInstance()
    private val started = ArrayList<ActivityController<*>>()
    /**
     * Captured when the instance is made, before the test body runs, so close() can put it back.
     */
    private val locale = Locale.getDefault()

    @Before
    fun rest() {
        Start.rest()
        sp.setBoolean("is_first_open_app", false)
    }

    @After
    fun close() {
        // Reversed, so activities opened later are closed before the ones they were opened over.
        started.reversed().forEach { it.close() }
        Locale.setDefault(locale)
        // LocaleList is reset as well, because the language test changes the locales the resources
        // use.
        LocaleList.setDefault(LocaleList(locale))
    }

    /**
     * idleFor moves the clock on by d and runs what falls due; with ZERO it runs only what is due
     * now.
     */
    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().also { started += it }.get()

    private fun meTab(): MainActivity {
        val main = open(MainActivity::class.java)
        // Switches to the Me tab; idle lets the fragment change run.
        main.findViewById<View>(R.id.myLl).performClick()
        idle()
        return main
    }

    /**
     * The cast throws if myFragment is not a MyFragment.
     */
    private fun my(main: MainActivity) = main.myFragment as MyFragment

    /**
     * Each call takes the next recorded start, so successive calls follow the order of the starts.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /**
     * null when nothing has this tag; a fragment of another type makes the cast throw.
     */
    private fun dialog(main: MainActivity, tag: String) = main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun login(): String {
        val done = CountDownLatch(1)
        UserManager.autoLogin(object : AutoLoginListener {
            override fun onLoginCompleted(user: User) = done.countDown()
        })
        // Fails after 30 seconds instead of hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS))
        // The id of the account that just logged in.
        return UserManager.getUserId()
    }

    @Test
    fun meTabShowsTheUserAndItsRowsOpenTheirScreens() {
        // These values are set before MainActivity starts, so the tab shows them when it is first
        // drawn.
        sp.setString("user_name", "Tester")
        UserManager.saveDataTosp(ResponseUser().apply { userId = "4242"; token = "t" })
        sp.setBoolean("my_love_is_show_red_point", true)
        // "1" makes the rate row visible, as the assertion on evaluateLl shows.
        sp.setString("rating_switch", "1")
        val main = meTab()
        val me = my(main)
        assertTrue(me.isVisible)
        assertEquals("Tester", me.nameTv!!.text.toString())
        assertEquals("4242", me.userIdTv!!.text.toString())
        assertEquals(View.VISIBLE, me.likeDot!!.visibility)
        assertEquals(View.VISIBLE, me.evaluateLl!!.visibility)

        for ((row, screen) in listOf(R.id.edit to PersonActivity::class.java, R.id.settingLl to SettingActivity::class.java,
                R.id.feedbackLl to FeedbackActivity::class.java, R.id.aboutLl to AboutActivity::class.java)) {
            me.view!!.findViewById<View>(row).performClick()
            // One click, one started intent, checked in the order of the list.
            assertEquals(screen.name, next().component!!.className)
        }
        me.view!!.findViewById<View>(R.id.evaluateLl).performClick()
        idle()
        assertTrue(dialog(main, EvaluateDialog::class.java.name)!!.isVisible)
        // Dismissed, so the language dialog opened next is the only one shown.
        dialog(main, EvaluateDialog::class.java.name)!!.dismiss()
        me.view!!.findViewById<View>(R.id.launLl).performClick()
        idle()
        assertTrue(dialog(main, "") is LanguageDialog)
    }

    @Test
    fun editProfileSavesNameAndAvatarAndTheMeTabFollows() {
        val main = meTab()
        my(main).view!!.findViewById<View>(R.id.edit).performClick()
        // Opened from the intent the edit row started, with its extras.
        val person = open(PersonActivity::class.java, next())
        val save = person.findViewById<View>(R.id.btn_save)
        person.findViewById<EditText>(R.id.etName).setText("Nova")
        person.findViewById<View>(R.id.head_image_three).performClick()
        // A new name plus a tapped avatar is enough to enable save.
        assertTrue(save.isEnabled)
        save.performClick()
        idle()
        assertTrue(person.isFinishing)
        assertEquals("Nova", sp.getString("user_name", ""))
        assertEquals("headImageThree", sp.getString("head_portrait_image", ""))
        // The Me tab shows the new name without being reopened.
        assertEquals("Nova", my(main).nameTv!!.text.toString())
        // The avatar peers are given (SocketAvatarApi answers AVATAR with this preset id).
        assertEquals("headImageThree", SocketAvatarApi::class.java.getDeclaredField("localAvatarId")
                .apply { isAccessible = true }.get(SocketAvatarApi).toString())

        // A new name is saved even when the avatar tapped is the stored one.
        my(main).view!!.findViewById<View>(R.id.edit).performClick()
        // This second round taps the avatar already stored, so only the name changes.
        val again = open(PersonActivity::class.java, next())
        again.findViewById<EditText>(R.id.etName).setText("Orion")
        again.findViewById<View>(R.id.head_image_three).performClick()
        assertTrue(again.findViewById<View>(R.id.btn_save).isEnabled)
        again.findViewById<View>(R.id.btn_save).performClick()
        idle()
        assertEquals("Orion", sp.getString("user_name", ""))
        assertEquals("Orion", my(main).nameTv!!.text.toString())
    }

    @Test
    fun settingsTogglesAreStoredAndCacheIsCleared() {
        // A 3 KB file in the cache, so the size shown starts above "0KB".
        File(app.cacheDir, "junk.bin").writeBytes(ByteArray(3 * 1024))
        val settings = open(SettingActivity::class.java)
        val size = settings.findViewById<TextView>(R.id.tvCacheSize)
        // The size text is also the failure message, so a failure shows what was displayed.
        assertTrue(size.text.toString(), size.text.toString() != "0KB")
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        settings.findViewById<Switch>(R.id.scNotifycation).performClick()
        assertFalse(sp.getBoolean("ALLOW_NOTIFYCATION", true))
        // Turning the switch off removes notification 102.
        assertNull(shadowOf(nm).getNotification(102))
        settings.findViewById<Switch>(R.id.scNotifycation).performClick()
        assertTrue(sp.getBoolean("ALLOW_NOTIFYCATION", false))
        // Turning it back on posts notification 102 again, built from the fast_notice layout.
        assertEquals(R.layout.fast_notice, shadowOf(nm).getNotification(102).contentView.layoutId)

        settings.findViewById<Switch>(R.id.scNet).performClick()
        // One click gives false, so this switch starts on.
        assertFalse(sp.getBoolean("allow_normal_net_download", true))
        settings.findViewById<Switch>(R.id.scConnect).performClick()
        // One click gives true, so this switch starts off.
        assertTrue(sp.getBoolean("connect_before_agree", false))

        settings.findViewById<View>(R.id.clearCacheRl).performClick()
        assertFalse(File(app.cacheDir, "junk.bin").exists())
        // The file is gone and the label drops to "0KB" without the screen being reopened.
        assertEquals("0KB", size.text.toString())
    }

    @Test
    fun aboutShowsVersionAndUserIdAndOpensPolicyAndTerms() {
        UserManager.saveDataTosp(ResponseUser().apply { userId = "4242"; token = "t" })
        val about = open(AboutActivity::class.java)
        // An exact version string, so a different version name fails this.
        assertEquals("1.3.5", about.findViewById<TextView>(R.id.tvVersion).text.toString())
        val id = about.findViewById<TextView>(R.id.tvUserId)
        // endsWith, because the label may put text before the id.
        assertTrue(id.text.toString().endsWith("4242"))
        id.performClick()
        // Tapping the label copies the bare id, without its prefix.
        assertEquals("4242", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())

        val links = about.findViewById<TextView>(R.id.tvPolicyAndService)
        // Exactly two clickable spans, one for each link.
        val spans = (links.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, spans.size)
        // Clicks each span in text order and pairs it with the start it makes; the URL is trimmed
        // before it is compared.
        val urls = spans.map { it.onClick(links); next() }.map {
            assertEquals(BrowserWebActivity::class.java.name, it.component!!.className)
            it.getStringExtra(BrowserWebActivity.EXTRS_URL)!!.trim()
        }
        assertEquals(listOf("http://vendor.example/privacy-policy.html", "http://vendor.example/terms-service.html"), urls)
    }

    @Test
    fun feedbackWithAScreenshotIsZippedUploadedAndSubmitted() {
        // Logs in first, so the feedback record carries a real user id.
        val user = login()
        val feedback = open(FeedbackActivity::class.java)
        val content = feedback.findViewById<EditText>(R.id.etContent)
        val email = feedback.findViewById<EditText>(R.id.etEmailInput)
        val send = feedback.findViewById<View>(R.id.btnCommit)
        // A malformed address stops before anything is sent.
        content.setText("Transfer stops at 99%")
        email.setText("not-an-address")
        send.performClick()
        // A malformed address shows the error tip and stops there.
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.tvEmailErrorTip).visibility)

        val shot = File(app.filesDir, "shot1.png").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // Feeds the picker's result straight into the screen, with the same file as its compressed
        // copy.
        feedback.takeSuccess(TResult(TImage(shot.path).apply { compressPath = shot.path }))
        assertEquals("1", feedback.findViewById<TextView>(R.id.tvPhotoNum).text.toString())
        email.setText("me@example.org")
        send.performClick()

        // The upload runs in the upload service the request starts.
        var upload: Intent? = null
        assertTrue(Start.runUntil(30) {
            // Drains the started services until the upload service shows up; generateSequence
            // stops at null, and the other services are dropped.
            upload = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == UploadService::class.java.name }
            upload != null
        })
        // Robolectric only records started services, so the service is built and given its intent
        // here.
        val service = Robolectric.buildService(UploadService::class.java, upload).create().startCommand(0, 1)
        val server = Start.rest()
        // Returns an empty list until the server holds a feedback array, and keeps only this
        // test's content.
        fun stored() = server.stored("feedback").let { if (it.isJsonArray) it.asJsonArray.map { e -> e as JsonObject } else emptyList() }
                .filter { it["content"].asString == "Transfer stops at 99%" }
        assertTrue(Start.runUntil(60) { stored().isNotEmpty() })
        service.destroy()
        // single: exactly one submission, not repeated.
        val sent = stored().single()
        assertEquals("me@example.org", sent["contact_info"].asString)
        assertEquals(user, sent["user_id"].asString)
        // The part of the attachment URL after host:port is the key in the server's uploads.
        val path = sent["attach"].asString.substringAfter("127.0.0.1:${server.port}/")
        val stored = server.stored("uploads").asJsonObject[path].asJsonObject
        assertTrue(stored["confirmed"].asBoolean)
        // The uploaded path ends in .zip.
        assertTrue(path.endsWith(".zip"))
        // The upload is the zip of the picked picture.
        val zip = File(app.cacheDir, "zipupload/images.zip")
        // Folders are stripped from the entry names, so only the file name is compared.
        assertEquals(listOf("shot1.png"), ZipFile(zip).use { z -> z.entries().toList().map { it.name.substringAfterLast('/') } })
        // The server's recorded size matches the local zip byte for byte.
        assertEquals(zip.length(), stored["size"].asLong)
    }

    @Test
    fun rateFiveOpensTheStorePageAndLowRatingsOfferFeedback() {
        sp.setString("rating_switch", "1")
        val main = meTab()
        my(main).view!!.findViewById<View>(R.id.evaluateLl).performClick()
        idle()
        var rate = dialog(main, EvaluateDialog::class.java.name)!!
        val feedbackRow = rate.view!!.findViewById<View>(R.id.ll_feedback)
        rate.view!!.findViewById<View>(R.id.expressionThree).performClick()
        // A rating of three shows the row that offers feedback.
        assertEquals(View.VISIBLE, feedbackRow.visibility)
        feedbackRow.performClick()
        idle()
        assertEquals(FeedbackActivity::class.java.name, next().component!!.className)
        // Going to feedback also removes the dialog.
        assertFalse(rate.isAdded)

        my(main).view!!.findViewById<View>(R.id.evaluateLl).performClick()
        idle()
        rate = dialog(main, EvaluateDialog::class.java.name)!!
        rate.view!!.findViewById<View>(R.id.expressionFive).performClick()
        // A rating of five hides the feedback row.
        assertEquals(View.GONE, rate.view!!.findViewById<View>(R.id.ll_feedback).visibility)
        idle(Duration.ofSeconds(1))
        // After up to one second the store page opens, and the dialog goes away.
        assertEquals("market://details?id=${app.packageName}", next().dataString)
        assertFalse(rate.isAdded)

        // five tapped just before the screen closes: the delayed step finds the dialog gone
        my(main).view!!.findViewById<View>(R.id.evaluateLl).performClick()
        idle()
        dialog(main, EvaluateDialog::class.java.name)!!.view!!.findViewById<View>(R.id.expressionFive).performClick()
        // Destroys main right after five is tapped. It is taken out of started so close() does not
        // close it twice, and the idle that follows runs the delayed step with the screen gone.
        started.first { it.get() === main }.also { started.remove(it) }.pause().stop().destroy()
        idle(Duration.ofSeconds(1))
    }

    @Test
    fun updateCheckPromptsAndNextTimeIgnoresTheVersion() {
        val main = meTab()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The prompt comes up by itself once the tab opens, polled for up to 30 seconds.
        assertTrue(Start.runUntil(30) { dialog(main, UpdateDialog::class.java.name)?.isVisible == true })
        val prompt = dialog(main, UpdateDialog::class.java.name)!!
        assertEquals("Faster transfers and fixes.", prompt.view!!.findViewById<TextView>(R.id.tvUpdateContent).text.toString())
        assertTrue(sp.getBoolean("update_is_show_red_point", false))
        // An update also sets the red point flag and posts notification 1000001.
        assertTrue(shadowOf(nm).getNotification(1000001) != null)

        prompt.view!!.findViewById<View>(R.id.tvNextTime).performClick()
        idle()
        assertFalse(prompt.isAdded)
        // "Next time" dismisses the prompt and adds the offered version to ignore_version.
        assertEquals(setOf("1.3.6"), sp.getStringSet("ignore_version"))
        // The next check leaves an ignored version unprompted.
        main.requestUpdate(false)
        // Just lets three seconds run, since the condition is never true and the result is
        // ignored.
        Start.runUntil(3) { false }
        // Only this prompt instance is checked.
        assertFalse(prompt.isAdded)

        // With an update waiting, the Me tab's update row opens the store page.
        my(main).view!!.findViewById<View>(R.id.updateLl).performClick()
        // No idle is needed: the store intent is recorded on the click itself.
        assertEquals("market://details?id=${app.packageName}", next().dataString)
    }

    @Test
    fun languageChoiceIsSavedAndTheAppRestartsInIt() {
        val main = meTab()
        my(main).view!!.findViewById<View>(R.id.launLl).performClick()
        idle()
        val languages = dialog(main, "") as LanguageDialog
        val list = languages.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Measure and layout make the list create its view holders; without them, the lookup by
        // position returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        val chosen = languages.adapter!!.data[0]
        // The first entry differs from the current choice, so the click is a real change.
        assertTrue(chosen.languageIndex != LocalManageUtil.getSelectLanguageModel().languageIndex)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val restart = dialog(main, RestartDialog::class.java.name) as RestartDialog
        restart.view!!.findViewById<View>(R.id.btnRestartConfirm).performClick()

        assertEquals(chosen.languageIndex, LocalManageUtil.getSelectLanguageModel().languageIndex)
        // Confirming saves the choice, kills the process (recorded by ShadowProcess) and starts
        // the launcher activity again.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        val relaunch = next()
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, relaunch.component)
        // The application's resources take the chosen language now, and the restarted process's
        // (ShareApplication.attachBaseContext) from the saved choice.
        val expected = LocalManageUtil.getSetLanguageLocale().language
        // The chosen entry's androidLocal, or its uploadLocal when androidLocal is empty, gives
        // the expected language.
        assertEquals(Locale(chosen.androidLocal.ifEmpty { chosen.uploadLocal }).language, expected)
        assertEquals(expected, app.resources.configuration.locales[0].language)
        // setLocal builds the locale again from the saved choice, the way the restarted process
        // would.
        assertEquals(expected, LocalManageUtil.setLocal(app).resources.configuration.locales[0].language)
    }

    @Test
    fun anonymousAccountIsMadeOnceAndEachStartIsReported() {
        val server = Start.rest()
        // The stand-in keeps one user per device over the whole run: counted from here.
        fun runs(user: String) = server.stored("client_runs").let { if (it.isJsonObject && it.asJsonObject.has(user)) it.asJsonObject[user].asJsonObject["count"].asInt else 0 }
        // Map from each user id to its run count before this test.
        val before = server.stored("client_runs").let { if (it.isJsonObject) it.asJsonObject.entrySet().associate { e -> e.key to e.value.asJsonObject["count"].asInt } else emptyMap() }
        // Events posted before this test, skipped by drop() further down.
        val postsBefore = Start.server.stored("events").let { if (it.isJsonArray) it.asJsonArray.size() else 0 }
        open(MainActivity::class.java)
        // Starting MainActivity logs in on its own; this waits for the token.
        assertTrue(Start.runUntil(30) { UserManager.getUserToken().isNotEmpty() })
        val user = UserManager.getUserId()
        assertTrue(server.stored("users").asJsonObject.entrySet().any { it.value.asJsonObject["user_id"].asString == user })
        assertTrue(Start.runUntil(30) { runs(user) > (before[user] ?: 0) })
        // Exactly one more run is recorded.
        assertEquals((before[user] ?: 0) + 1, runs(user))

        // A second start keeps the account and reports the run at most once a day.
        open(MainActivity::class.java)
        // Lets three seconds run for any second report.
        Start.runUntil(3) { false }
        assertEquals(user, UserManager.getUserId())
        // Same account, and the count is unchanged after the second start.
        assertEquals((before[user] ?: 0) + 1, runs(user))
        // The statistics posts carry the user id.
        IGGAgent.getIGGAgent().cleanBuffer()
        // Searches only the events posted during this test for a body whose base carries this user
        // id.
        assertTrue(Start.runUntil(30) {
            val events = Start.server.stored("events")
            events.isJsonArray && events.asJsonArray.drop(postsBefore).any { e ->
                e.asJsonObject["body"].let { it.isJsonObject && it.asJsonObject["base"].asJsonObject["user_id"].asString == user }
            }
        })
    }
}
