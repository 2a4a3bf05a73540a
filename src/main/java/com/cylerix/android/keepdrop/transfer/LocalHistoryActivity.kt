/*
 * A BaseActivity screen whose hooks set up a white title bar and status bar, then build the grid.
 * Each LocalItem is paired with the activity class it opens. The adapter gets only the items,
 * while a click's position indexes the same list to find its target, so keeping both in one list
 * keeps them aligned.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.data.net.model.LocalItem
import com.cylerix.android.keepdrop.download.activity.DownloadCenterActivity
import com.cylerix.android.keepdrop.local.LocalAppActivity
import com.cylerix.android.keepdrop.local.LocalAudioActivity
import com.cylerix.android.keepdrop.local.LocalConnectUserActivity
import com.cylerix.android.keepdrop.local.LocalFileActivity
import com.cylerix.android.keepdrop.local.LocalHotAppsActivity
import com.cylerix.android.keepdrop.local.LocalImageActivity
import com.cylerix.android.keepdrop.local.LocalVideoActivity
import com.cylerix.android.keepdrop.transfer.adapter.LocalAdapter
import com.cylerix.android.keepdrop.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_local_history.*

/**
 * The "Local" page: a grid with one entry per kind of local content, plus downloads, popular apps
 * and the devices ever connected. Each entry opens its own list screen in its local mode.
 */
class LocalHistoryActivity : BaseActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_local_history
    }

    // Nothing is injected for this screen.
    override fun injectorCompontent() {
    }

    // The status bar gets a white background with dark text to match the white title bar, and the
    // title text uses colour t1.
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_local)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initData() {
        // The keys pick the icons in LocalAdapter.
        val entries = listOf(
            LocalItem("VEDIO_PATH", getString(R.string.text_videos), 0) to LocalVideoActivity::class.java,
            LocalItem("IMAGE_PATH", getString(R.string.text_photos), 0) to LocalImageActivity::class.java,
            LocalItem("APP_PATH", getString(R.string.text_apps), 0) to LocalAppActivity::class.java,
            LocalItem("MUSIC_PATH", getString(R.string.text_audio), 0) to LocalAudioActivity::class.java,
            LocalItem("OTHER_PATH", getString(R.string.text_others), 0) to LocalFileActivity::class.java,
            LocalItem("DOWNLOAD_PATH", getString(R.string.text_download_center), 0) to DownloadCenterActivity::class.java,
            LocalItem("HOTAPP_PATH", getString(R.string.text_hot_apps), 0) to LocalHotAppsActivity::class.java,
            LocalItem("CONNECT_PATH", getString(R.string.text_connected_device), 0) to LocalConnectUserActivity::class.java
        )
        // Only the activity classes are dropped, so adapter positions equal indices into entries;
        // for example, position 5 is the download center.
        val adapter = LocalAdapter(R.layout.item_local, entries.map { it.first })
        // Starts the paired screen with a plain Intent and no extras.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, entries[position].second))
        }
        // Four columns, so the eight entries fill two rows.
        rvLocalHistory.layoutManager = GridLayoutManager(this, 4)
        rvLocalHistory.adapter = adapter
    }

    // No listeners are added here, because the only one, the item click, is set in initData.
    override fun initListener() {
    }
}
