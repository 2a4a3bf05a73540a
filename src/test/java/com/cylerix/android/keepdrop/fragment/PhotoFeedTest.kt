/*
 * Drives, under Robolectric, the native screens around the photo feed: the Flutter-hosted photo
 * page's method channel, the image preview opened from the recommend, favourite, download-center
 * and duplicate sources, the likes screens, and the transfer gallery. Before every test, login
 * signs the user in against the local back end and resets storage and queues. Each test then opens
 * activities through start, so that close can tear them down in reverse order and wipe saved
 * images, queued downloads, first-show flags and sticky events. Screens are chained by taking the
 * intent the previous activity started (next) and building the target from it. Results are checked
 * on the server's stored data, such as the favourites log and statistics events, while
 * asynchronous work is awaited with Start.runUntil or run on the main looper with idle.
 */
package com.cylerix.android.keepdrop.fragment

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cylerix.android.keepdrop.BuildConfig
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.activity.MyLikeActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.data.net.model.RequestAddImageModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.data.net.model.RequestAddImageModelItem
import com.cylerix.android.keepdrop.download.activity.DownloadCenterActivity
import com.cylerix.android.keepdrop.download.activity.DownloadingActivity
import com.cylerix.android.keepdrop.download.util.DownloadUtil
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.FlutterBridge
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.recommend.ImagePreViewActivity
import com.cylerix.android.keepdrop.transfer.GalleryActivity
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.vedio.util.VideoApi
import com.cylerix.android.keepdrop.vedio.util.VideoFavSP
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syvitia.libs.statistics.IGGAgent
import io.flutter.plugin.common.MethodChannel
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import uk.co.senab.photoview.PhotoViewAttacher
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The photo feed page's native side, the image preview by source, downloads, likes and the transfer gallery. */
@RunWith(RobolectricTestRunner::class)
class PhotoFeedTest {
    companion object {
        /** The back-end stand-in, which keepdrop.server points at for the JVM. */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    /**
     * The Robolectric application, used to build intents, grant permissions through its shadow and
     * read the broadcasts it sent.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val sp = SPHelper.getInstance()
    /**
     * Holds every controller made by start, so close can shut down whatever a test opened, even
     * after a failed assertion.
     */
    private val started = ArrayList<ActivityController<*>>()
    /**
     * Folder downloads are saved into; it is wiped before and after each test, so counts taken by
     * savedImages start from zero.
     */
    private val images = File(PathConstants.SAVE_IMAGES_PATH)

    @Before
    fun login() {
        Start.rest()
        // The latch turns the asynchronous auto-login into a blocking step; if onLoginCompleted
        // never fires, the await times out after 30 seconds and the test fails before touching any
        // screen.
        val done = CountDownLatch(1)
        UserManager.autoLogin(object : AutoLoginListener {
            override fun onLoginCompleted(user: User) = done.countDown()
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))
        // Storage permissions are granted up front because the download and delete paths read and
        // write files under the images folder.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // Clearing files and the shared download queue here means the queue size of 2 and the two
        // saved files in the download test come from that test alone.
        images.deleteRecursively()
        DownloadUtil.downloadTasks.clear()
    }

    @After
    fun close() {
        // Reversed so the activity started last is closed first, unwinding the chain that next
        // built.
        started.reversed().forEach { it.close() }
        DownloadUtil.downloadTasks.clear()
        images.deleteRecursively()
        // Removes the first-show and red-point flags that tests set or check, so each test sees
        // the defaults; the keys are used exactly as the app spells them.
        for (key in listOf("is_first_show_like", "is_first_show_downlad", "my_love_is_show_red_point", "download_center_is_show_red_point")) sp.remove(key)
        EventBus.getDefault().removeAllStickyEvents()
    }

    private fun base() = "http://127.0.0.1:${Start.rest().port}/"

    /**
     * setup() moves the activity through create, start and resume to a visible state; the
     * controller is recorded for close.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent).setup().also { started += it }.get()

    /** The activity the app started last, built from the app's own intent. */
    private fun <T : Activity> next(cls: Class<T>, from: Activity): T {
        // nextStartedActivity removes the intent from the shadow's queue, so each started screen
        // can be taken only once; the class check fails early when a different screen was opened.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /**
     * Runs tasks on the paused main looper that are due within the next 100 ms of simulated time,
     * including delayed posts such as dialog and pager work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The Flutter side's call on the page's "method_channel_general", and what the native side answered. */
    private fun dart(method: String, args: Any? = null): Any? {
        // The default tells a call that did not answer before invokeFromDart returned apart from
        // one that answered null, since the result is read right after the call.
        var answer: Any? = "no answer"
        FlutterBridge.imageFlutterEngine!!.dartExecutor.invokeFromDart("method_channel_general", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            // Errors and missing handlers become distinct strings so a failed assertEquals shows
            // which path the native side took.
            override fun error(code: String?, message: String?, details: Any?) { answer = "error $message" }
            override fun notImplemented() { answer = "not implemented" }
        })
        return answer
    }

    /** The current image like state of this user on the server (the latest change in its favourites log). */
    private fun likedOnServer(id: String): Boolean {
        // Anything other than a JSON object, or no entry for the current user id, means nothing
        // was ever liked and gives false.
        val log = Start.rest().stored("favorites").let { if (it.isJsonObject) it.asJsonObject[UserManager.getUserId()] else null }
                ?: return false
        // Only entries with this id and type 1 count, and the last one wins; with [img2 flag 0,
        // img2 flag 1] the last has delete_flag 1, so img2 reads as not liked.
        return log.asJsonArray.map { it.asJsonObject }.lastOrNull { it["id"].asString == id && it["type"].asInt == 1 }
                ?.let { it["delete_flag"].asInt == 0 } ?: false
    }

    /**
     * The "route" extra picks the image main page for the Flutter engine that the bridge calls
     * reach.
     */
    private fun photoPage(): MyImageActivity =
            start(MyImageActivity::class.java, Intent(app, MyImageActivity::class.java).putExtra("route", "page_image_main"))

    /** What the Flutter photo feed hands over when an image of the stand-in's feed is tapped. */
    private fun chooseImages(index: Int, vararg ids: String) = JsonObject().apply {
        // Each id yields five URLs named by the size's first letter; for img2 "small" ends in
        // "img2-s.jpg", while "raw" and "regular" both end in "img2-r.jpg".
        add("items", JsonArray().apply {
            for (id in ids) add(JsonObject().apply {
                for (size in listOf("raw", "full", "regular", "small", "thumb")) addProperty(size, "${base()}media/$id-${size[0]}.jpg")
                // favorite_flag 0 makes every image start unliked, which the like-then-unlike
                // steps depend on.
                addProperty("id", id); addProperty("channel_id", 1); addProperty("count", 7); addProperty("favorite_flag", 0)
            })
        })
        // Zero-based position the preview opens at; 1 selects the second id.
        addProperty("index", index)
    }.toString()

    private fun confirm(activity: FragmentActivity) {
        // The last DialogFragment is the confirmation just shown; dialog!! needs it to be showing,
        // hence the idle before each confirm call.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        dialog.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        // Lets the dismissal and whatever the confirm button posted run before the caller checks
        // files or broadcasts.
        idle()
    }

    /**
     * listFiles gives null when the folder is missing, which becomes an empty list; folders are
     * filtered out, so album.old is never counted.
     */
    private fun savedImages() = images.listFiles()?.filter { it.isFile }.orEmpty()

    @Test
    fun photoFeedPageAnswersTheFlutterSideAndOpensPreviewAndBrowser() {
        val page = photoPage()
        assertEquals(FlutterBridge.languageMap, dart("method_get_language"))
        assertEquals(true, dart("method_is_network_ok"))
        // The HTTP base arrives as a JSON string and must be parsed before its fields can be read.
        val http = JsonParser.parseString(dart("page_main_method_httpbase") as String).asJsonObject
        // The URL handed to Flutter must be the server address set in the keepdrop.server system
        // property.
        assertEquals(System.getProperty("keepdrop.server"), http["url"].asString)
        assertEquals(UserManager.getUserToken(), http["token"].asString)

        dart("method_jump_to_image_preview", mapOf("choose_image_data" to chooseImages(1, "img1", "img2")))
        // The preview is only checked through its intent here, not started, so its extras show
        // what the page built from chooseImages.
        val preview = shadowOf(page).nextStartedActivity
        assertEquals(ImagePreViewActivity.INTENT_FROM_RECOMMEND, preview.getStringExtra("intent_from"))
        assertEquals(1, preview.getIntExtra("favorite_image_group_index", -1))
        @Suppress("UNCHECKED_CAST")
        val list = preview.getSerializableExtra("favorite_image_group_list") as List<FavoriteModel.Image>
        assertEquals(listOf("img1", "img2"), list.map { it.id })
        // Example of the URL mapping: the second image's regular size is its "-r" file.
        assertEquals("${base()}media/img2-r.jpg", list[1].urls.regular)

        dart("method_jump_to_browser", mapOf("url" to "${base()}media/g1.html"))
        val browser = shadowOf(page).nextStartedActivity
        assertEquals(BrowserWebActivity::class.java.name, browser.component!!.className)
        // Checked against the whole extras text, so this holds whatever key carries the URL.
        assertTrue(browser.extras.toString().contains("${base()}media/g1.html"))

        // The page's statistics reach the statistics gateway.
        val before = Start.server.stored("events").toString()
        dart("statistics_photo_browser", mapOf("channelId" to 1, "imgIds" to arrayListOf("img1")))
        dart("statistics_first_prefer", mapOf("channelId" to 1))
        dart("statistics_channel_stay", mapOf("channelId" to 1, "duration" to 30))
        // Each event name must occur more often than in the snapshot; split(name).size is one more
        // than the count, so one prior "recPhotoBrowse" gives 2 before and 3 after.
        assertTrue(Start.runUntil(30) {
            // cleanBuffer runs on every round of the wait, before the stored events are read
            // again.
            IGGAgent.getIGGAgent().cleanBuffer()
            val events = Start.server.stored("events").toString()
            listOf("recPhotoBrowse", "recPhotoFirstPrefer", "recPhotoChannelStay").all { events.split(it).size > before.split(it).size }
        })

        dart("method_image_main_back")
        assertTrue(page.isFinishing)
    }

    @Test
    fun bridgeDataCarriesTheLoggedInUserDeviceAndVersion() {
        photoPage()
        val http = JsonParser.parseString(dart("page_main_method_httpbase") as String).asJsonObject
        assertEquals(UserManager.getUserToken(), http["token"].asString)
        assertEquals(IdManager.getGuid(), http["guid"].asString)
        assertEquals(BuildConfig.VERSION_CODE.toString(), http["app_version"].asString)
        assertEquals(BuildConfig.VERSION_NAME, http["version_name"].asString)
        assertTrue(http["time_zone"].asString.startsWith("GMT"))
        // The network type must be one of these two labels.
        assertTrue(http["network_type"].asString in listOf("WIFI", "4G"))
        // The language map the page asks for is the app's, loaded at start.
        assertTrue(FlutterBridge.languageMap.isNotEmpty())
        assertEquals(FlutterBridge.languageMap, dart("method_get_language"))
    }

    @Test
    fun recommendPreviewLikesUnlikesAndDownloadsIntoTheDownloadCenter() {
        sp.setBoolean("is_first_show_like", false)
        // With the like hint off and the download hint on, the first download raises the
        // confirmation that confirm handles further down.
        sp.setBoolean("is_first_show_downlad", true)
        val page = photoPage()
        dart("method_jump_to_image_preview", mapOf("choose_image_data" to chooseImages(1, "img1", "img2")))
        val preview = next(ImagePreViewActivity::class.java, page)
        // Lets the pager attach and bind its pages before its children are inspected.
        idle()
        // The zoomable pages inflate (the served attacher accepts the stand-in) and show the picture.
        val pager = preview.findViewById<ViewPager2>(R.id.viewPager_preview)
        assertEquals(2, pager.adapter!!.itemCount)
        // A ViewPager2's first child is its inner RecyclerView; holder position 1 is the image the
        // preview opened at.
        val photo = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<PhotoView>(R.id.pvPhotoView)
        assertTrue(photo.iPhotoViewImplementation is PhotoViewAttacher)

        // Opened at the second picture: Like acts on it.
        preview.findViewById<View>(R.id.llOne).performClick()
        // The like must show both on the server's log and in the preview's own list entry; img1
        // stays untouched.
        assertTrue(Start.runUntil(20) { likedOnServer("img2") && preview.images[1].isLiked })
        assertFalse(likedOnServer("img1"))
        assertTrue(sp.getBoolean("my_love_is_show_red_point", false))
        preview.findViewById<View>(R.id.llOne).performClick()
        // A second click on llOne undoes the like on both sides.
        assertTrue(Start.runUntil(20) { !likedOnServer("img2") && !preview.images[1].isLiked })

        // Download: the first one asks to open the download center, a second one waits in the queue
        // (background work held until let go, so the queue can be seen).
        val background = PausedExecutorService()
        ShadowPausedAsyncTask.overrideExecutor(background)
        try {
            preview.findViewById<View>(R.id.llTwo).performClick()
            idle()
            Thread.sleep(5)   // the file name is the wall-clock time in ms
            preview.findViewById<View>(R.id.llTwo).performClick()
            assertEquals(2, DownloadUtil.downloadTasks.size)
            // Accepting the first-download dialog opens the download center, which next then
            // builds.
            confirm(preview)
            val center = next(DownloadCenterActivity::class.java, preview)
            assertTrue(center.findViewById<TextView>(R.id.downloadTaskNums).text.toString().contains("(2)"))
            center.findViewById<View>(R.id.downloadingNumsLayout).performClick()
            val downloading = next(DownloadingActivity::class.java, center)
            assertEquals(2, downloading.findViewById<RecyclerView>(R.id.recycleview).adapter!!.itemCount)

            // A folder in the images folder is no picture, and the center leaves it out.
            File(images, "album.old").mkdirs()
            // Each round releases held background work; both downloads must leave the queue within
            // the bound.
            assertTrue(Start.runUntil(30) { background.runAll(); DownloadUtil.downloadTasks.isEmpty() })
            // Both pictures are saved under KeepShare/images.
            assertEquals(2, savedImages().size)
            assertTrue(savedImages().all { it.name.endsWith(".png") && it.length() > 0 })
            // The center follows: the downloading row goes, the pictures show under one date header.
            assertTrue(Start.runUntil(20) { center.findViewById<TextView>(R.id.hasDownloadNums).text.toString().contains("(2)") })
            // Three rows: one date header plus the two pictures.
            assertEquals(3, center.findViewById<RecyclerView>(R.id.recycleview).adapter!!.itemCount)
            // Opened while nothing was saved, the center now trades its empty page for the list and bottom bar.
            assertEquals(View.VISIBLE, center.findViewById<View>(R.id.recycleview).visibility)
            assertEquals(View.VISIBLE, center.findViewById<View>(R.id.ll_bottom).visibility)
            assertEquals(View.GONE, center.findViewById<View>(R.id.empty).visibility)
            assertEquals(View.GONE, center.findViewById<View>(R.id.downloadingNumsLayout).visibility)
        } finally {
            // Restores the default executor even when an assertion failed, so later AsyncTasks are
            // not held; shutdownNow drops anything still waiting.
            ShadowPausedAsyncTask.reset()
            background.shutdownNow()
        }
    }

    @Test
    fun previewDeletesBySource() {
        // Favourites: the image leaves the server's favourites and the likes screens are told.
        ApiManager.addFavourite(RequestAddImageModel().apply {
            ids.add(RequestAddImageModelItem().apply { setId("img3") })
        }).blockingFirst()
        assertTrue(likedOnServer("img3"))
        val told = ArrayList<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { told += intent }
        }
        // Deleting from the favourites source is reported through this local broadcast, which the
        // test collects.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("delete_image_action"))
        val favourite = start(ImagePreViewActivity::class.java, Intent(app, ImagePreViewActivity::class.java)
                .putExtra("intent_from", ImagePreViewActivity.INTENT_FROM_FAVOURITE)
                .putExtra("favorite_image_group_index", 0)
                .putExtra("favorite_image_group_list", arrayListOf(image("img3", "${base()}media/img3-r.jpg"))))
        // In the favourites source llTwo deletes, where in the recommend source it downloads.
        favourite.findViewById<View>(R.id.llTwo).performClick()
        assertTrue(Start.runUntil(20) { told.isNotEmpty() })
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
        assertFalse(likedOnServer("img3"))
        // The deleted image also leaves the preview's list, leaving it empty.
        assertTrue(favourite.images.isEmpty())

        // Download center: the saved file is deleted after the confirmation.
        images.mkdirs()
        val saved = File(images, "1.png").apply { FileOutputStream(this).use { it.write(byteArrayOf(1, 2, 3)) } }
        val download = start(ImagePreViewActivity::class.java, Intent(app, ImagePreViewActivity::class.java)
                .putExtra("intent_from", ImagePreViewActivity.INTENT_FROM_DOWNLOAD_CENTER)
                .putExtra("favorite_image_group_list", arrayListOf(image("0", saved.path))))
        // The download-center source shows the bottom bar holding the delete button.
        assertEquals(View.VISIBLE, download.findViewById<View>(R.id.ll_repeat_image_bottom).visibility)
        download.findViewById<View>(R.id.deleteSameFile).performClick()
        idle()
        confirm(download)
        assertFalse(saved.exists())

        // Duplicates: only the index is reported, the file stays.
        images.mkdirs()
        val same = File(images, "2.png").apply { FileOutputStream(this).use { it.write(byteArrayOf(1, 2, 3)) } }
        val repeat = start(ImagePreViewActivity::class.java, Intent(app, ImagePreViewActivity::class.java)
                .putExtra("intent_from", ImagePreViewActivity.INTENT_FROM_REPEAT_FILE)
                .putExtra("favorite_image_group_list", arrayListOf(image("0", same.path), image("1", same.path))))
        repeat.findViewById<View>(R.id.deleteSameFile).performClick()
        idle()
        confirm(repeat)
        // The duplicate source only sends the position of the removed image (0, the first) through
        // a global broadcast read from the application's shadow.
        assertEquals(0, shadowOf(app).broadcastIntents.last { it.action == "deleteImageInfo" }.getIntExtra("id", -1))
        assertTrue(same.exists())
        // The preview drops one of the two entries while the shared file stays on disk.
        assertEquals(1, repeat.images.size)
    }

    /**
     * All five sizes point at the same address, so a local file path works wherever the preview
     * picks a size.
     */
    private fun image(id: String, url: String) = FavoriteModel.Image().apply {
        this.id = id
        urls = FavoriteModel.ImageUrl().apply { raw = url; full = url; regular = url; small = url; thumb = url }
    }

    @Test
    fun myLikesShowsTheServersPhotoLikesAndOpensThemInThePreview() {
        ApiManager.addFavourite(RequestAddImageModel().apply {
            ids.add(RequestAddImageModelItem().apply { setId("img2") })
        }).blockingFirst()
        val likes = start(MyLikeActivity::class.java, Intent(app, MyLikeActivity::class.java)
                .putExtra(MyLikeActivity.EXTRA_INDEX, MyLikeActivity.INDEX_IMAGE))
        // The picture tab may be a child of a pager fragment, so both levels are searched;
        // single() demands exactly one.
        val pictures = likes.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }
                .filterIsInstance<MyPictureLikeFragment>().single()
        // newDatas mixes in non-image rows, hence the type check; waits until the server's like
        // has loaded.
        assertTrue(Start.runUntil(20) { pictures.newDatas.any { it is FavoriteModel.Image && it.id == "img2" } })
        idle()
        val list = pictures.view!!.findViewById<RecyclerView>(R.id.recycleview)
        // The index in newDatas is used as the adapter position of the row to tap.
        val row = pictures.newDatas.indexOfFirst { it is FavoriteModel.Image && it.id == "img2" }
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.iv_image).performClick()
        val preview = shadowOf(likes).nextStartedActivity
        assertEquals(ImagePreViewActivity.INTENT_FROM_FAVOURITE, preview.getStringExtra("intent_from"))
        @Suppress("UNCHECKED_CAST")
        assertTrue((preview.getSerializableExtra("favorite_image_group_list") as List<FavoriteModel.Image>).any { it.id == "img2" })

        // Video likes: the ones the app pulled from the server by sequence (as at login) show on the first tab.
        assertEquals(0, ApiManager.addFavVedio("v6").blockingFirst().code)
        // requestFavVideos is what fills VideoFavSP from the server; the wait checks that the like
        // arrived there.
        VideoApi.requestFavVideos()
        assertTrue(Start.runUntil(20) { VideoFavSP.contains("v6") })
        val videoLikes = start(MyLikeActivity::class.java, Intent(app, MyLikeActivity::class.java)
                .putExtra(MyLikeActivity.EXTRA_INDEX, MyLikeActivity.INDEX_VIDEO))
        val videos = videoLikes.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }
                .filterIsInstance<MyVedioLikeListFragment>().first()
        assertTrue(videos.adapter!!.dataList.filterIsInstance<VedioPageModel.VedioItem>().any { it.id == "v6" })
        // After the server forgets v6, a fresh sync must remove it locally too.
        ApiManager.removeFavVedio("v6").blockingFirst()
        VideoApi.requestFavVideos()
        assertTrue(Start.runUntil(20) { !VideoFavSP.contains("v6") })
    }

    @Test
    fun transferGalleryShowsTheGroupInZoomableViewsAtTheTappedImage() {
        val dir = File(app.cacheDir, "gallery").apply { mkdirs() }
        // Real 8x8 PNGs, so the gallery has files that actually decode.
        val files = (1..3).map { i -> File(dir, "p$i.png").apply {
            val bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
            FileOutputStream(this).use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        } }
        // Only each file's name, size and path come from disk; the other constructor values are
        // fixed.
        val group = ArrayList(files.map { FileImageModel(null, 1, "png", it.name, it.length(), "", "", it.path, 0, 0, 0, false, 0f, false) })
        val gallery = start(GalleryActivity::class.java, Intent(app, GalleryActivity::class.java)
                .putExtra("file_group_list", group).putExtra("file_group_index", 2))
        idle()
        val pager = gallery.findViewById<ViewPager2>(R.id.viewpager2)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(2, pager.currentItem)
        // Holder position 2 must exist, meaning the tapped page was bound and holds the zoomable
        // view.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView
        assertTrue(page.findViewById<PhotoView>(R.id.pvPhotoView).iPhotoViewImplementation is PhotoViewAttacher)
        dir.deleteRecursively()
    }
}
