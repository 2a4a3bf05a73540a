package com.cylerix.android.keepdrop.clean

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.CursorWrapper
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.cylerix.android.keepdrop.constant.Constants
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.awt.image.BufferedImage
import java.io.File
import java.io.RandomAccessFile
import javax.imageio.ImageIO

/**
 * Host set-up for the cleaning tests: files made under the app's external storage, a media store
 * that answers the app's queries from those files, storage permissions.
 */
internal object CleanHost {
    /** The app's external storage root (Constants.SD_PATH is fixed once per sandbox). */
    val root: File get() = File(Constants.SD_PATH).apply { mkdirs() }

    private val made = HashSet<File>()

    /** Media store, storage permissions, a storage of 1,000,000 blocks with a quarter free. */
    fun setUp() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 250_000, 250_000)
        Robolectric.setupContentProvider(MediaIndexProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    }

    /** Removes the files and folders the test made. */
    fun tearDown() { made.forEach { it.deleteRecursively() }; made.clear() }

    fun file(path: String) = File(root, path).apply { parentFile!!.mkdirs(); made += File(root, path.substringBefore('/')) }

    /** A copy of one of the APKs built for the tests (aapt): junktool, usedapp, idleapp (package com.example.NAME). */
    fun apk(name: String, path: String): File = file(path).apply {
        writeBytes(CleanHost::class.java.getResourceAsStream("$name.apk")!!.use { it.readBytes() })
    }

    fun text(path: String, text: String): File = file(path).apply { writeText(text) }

    /** A file of `size` bytes that takes no disk space. */
    fun sparse(path: String, size: Long): File = file(path).apply { RandomAccessFile(this, "rw").use { it.setLength(size) } }

    /** A PNG or JPEG (by the name) drawn by rgb(x, y). */
    fun image(path: String, w: Int, h: Int, rgb: (Int, Int) -> Int): File = file(path).apply {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) for (x in 0 until w) img.setRGB(x, y, rgb(x, y))
        ImageIO.write(img, if (name.endsWith(".png")) "png" else "jpg", this)
    }
}

/** The media store: every query indexes the files under external storage (not hidden ones, nor folders with a .nomedia) and runs on that index. */
class MediaIndexProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT," +
                " _size INTEGER, date_added INTEGER, date_modified INTEGER, media_type INTEGER, width INTEGER, height INTEGER," +
                " duration INTEGER, bucket_display_name TEXT)")
        File(Constants.SD_PATH).walkTopDown().onEnter { !it.name.startsWith(".") && !File(it, ".nomedia").exists() }.drop(1).filter { !it.name.startsWith(".") }.forEach {
            val ext = it.extension.lowercase()
            val mime = MIME[ext]
            db.insert("files", null, ContentValues().apply {
                put("_data", it.absolutePath); put("_display_name", it.name); put("title", it.nameWithoutExtension)
                put("mime_type", mime); put("_size", if (it.isFile) it.length() else 0L)
                put("date_added", it.lastModified() / 1000); put("date_modified", it.lastModified() / 1000)
                put("media_type", when (mime?.substringBefore('/')) { "image" -> 1; "audio" -> 2; "video" -> 3; else -> 0 })
                put("duration", 1000); put("bucket_display_name", it.parentFile?.name)
            })
        }
        val kind = when (uri.pathSegments.getOrNull(1)) { "images" -> 1; "audio" -> 2; "video" -> 3; else -> null }
        val where = listOfNotNull(kind?.let { "media_type=$it" }, selection?.let { "($it)" }).joinToString(" AND ").ifEmpty { null }
        return object : CursorWrapper(db.query("files", projection, where, args, null, null, sortOrder)) {
            override fun close() { super.close(); db.close() }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    private companion object {
        val MIME = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "mp4" to "video/mp4",
            "mp3" to "audio/mpeg", "txt" to "text/plain", "log" to "text/plain", "zip" to "application/zip",
            "epub" to "application/epub+zip", "apk" to "application/vnd.android.package-archive")
    }
}
