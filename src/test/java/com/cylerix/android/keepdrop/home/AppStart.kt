package com.cylerix.android.keepdrop.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.RetrofitManager
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.time.Duration

/**
 * The start (README; not one of the tests, run it with -Dtest=AppStart): the back-end stand-in, the
 * manifest's application and launcher activity, the home screen it opens; the screen reached and
 * each tab are saved as PNGs under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    companion object {
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    @Before
    fun rest() { Start.rest() }

    @Test
    fun start() {
        val (launcher, main) = Start.launch()
        Start.runUntil(10) { false }
        println("start: ${RuntimeEnvironment.getApplication().javaClass.name} -> ${launcher.get().javaClass.name}" +
                " (finished: ${launcher.get().isFinishing}) -> ${main.get().javaClass.name}")
        val out = File("target/screens").apply { mkdirs() }
        ShadowDialog.getLatestDialog()?.let { save(it.window!!.decorView, File(out, "start_dialog.png")) }
        save(main.get().window.decorView, File(out, "start.png"))
        for ((tab, name) in listOf(R.id.vedioLl to "video", R.id.gameLl to "game", R.id.myLl to "me", R.id.sendLl to "send")) {
            main.get().findViewById<View>(tab).performClick()
            Start.runUntil(3) { false }
            save(main.get().window.decorView, File(out, "tab_$name.png"))
        }
    }

    /** Drawn twice a second apart, as frames follow each other, so that fading-in pictures are shown. */
    private fun save(view: View, png: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        bitmap.eraseColor(0)
        view.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: ${png.path}")
    }
}

/** The start's parts: the back-end stand-in, the launcher, and the main looper run while background work goes on. */
internal object Start {
    private fun serve(port: Int) = StubServer(port, Files.createTempDirectory("stub-server").toFile(), File("stubs/server/data.json"))

    /** Started before the application (in @BeforeClass), which reads keepdrop.server when created; kept for the JVM. */
    val server: StubServer by lazy { serve(0).also { System.setProperty("keepdrop.server", "http://127.0.0.1:${it.port}/") } }

    /** RetrofitManager reads keepdrop.server once per JVM: if an earlier test class had set it, a server answers there too. */
    private val rest: StubServer by lazy { URI(RetrofitManager.BASE_URL).port.let { if (it == server.port) server else serve(it) } }

    fun rest() = rest

    /** The manifest's MAIN/LAUNCHER activity, and the activity it starts, both created and resumed. */
    @Suppress("UNCHECKED_CAST")
    fun launch(): Pair<ActivityController<Activity>, ActivityController<MainActivity>> {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0).single().activityInfo.name
        val first = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>).setup()
        return Pair(first, Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup())
    }

    /** Runs the main looper, its clock 100 ms a step, until done() or about `seconds` of real time. */
    fun runUntil(seconds: Int, done: () -> Boolean): Boolean {
        repeat(seconds * 40) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
        return done()
    }
}
