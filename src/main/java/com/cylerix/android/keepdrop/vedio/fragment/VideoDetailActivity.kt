/*
 * Opens the detail screen for one video. initView styles the bars, sends a statistics event and
 * reads the category_id and id extras, then closes the screen if either is missing. Otherwise it
 * reports any FCM data map found in the intent and puts a VideoDetailFragment built from the two
 * ids into container. onKeyDown reacts specially to the first volume key press only.
 */
package com.cylerix.android.keepdrop.vedio.fragment

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.FCMEvent
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils

class VideoDetailActivity: BaseActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_vedio_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle("")
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        onClickEvent("AFDF00100014")

        val category_id = intent.getStringExtra("category_id")
        val id = intent.getStringExtra("id")
        // Both ids are needed to build the fragment, so a missing one shows a toast and finishes
        // before any fragment is added.
        if (category_id == null || id == null) {
            ToastUtils.showShort("vedio data is null")
            finish()
            return
        }

        val fcmDataMap = intent.getSerializableExtra("intent_fcm_data_map")
        // The FCM event is sent only when the launching intent carried a data map under
        // intent_fcm_data_map.
        fcmDataMap?.let {
            UpEventUtil.onEvent(FCMEvent(2, it as Map<String, String>))
        }

        val fm = supportFragmentManager
        val fragment = VideoDetailFragment()
            .setParam(category_id, id)
        fm.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun injectorCompontent() {
    }
    /**
     * Set to false after the first volume key press, so later presses get only the default key
     * handling.
     */
    var firstTime = true
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // the first volume key press raises the media stream and shows the volume UI
        if (firstTime) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                firstTime = false
                val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Even a volume-down first press raises the music stream one step, and the system
                // volume panel is shown.
                manager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
            }
        }
        // Every key, including the first volume press, still reaches the base handler.
        return super.onKeyDown(keyCode, event)
    }
}
