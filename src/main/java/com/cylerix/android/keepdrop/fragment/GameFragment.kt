/*
 * Hosts a game centre view when the device is online, and a GameNoNetFragment placeholder in a
 * child frame when it is not. initGame chooses between the two on each call. It runs at view
 * creation and again on EventBus events. While online, GameCenterView reports back through
 * closeProcess, which closes the loading dialog and falls back to the placeholder on error.
 * EventBus registration spans onCreate to onDestroy.
 */
package com.cylerix.android.keepdrop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.game.GameCenterView
import com.cylerix.android.keepdrop.game.UpdateGameRefresh
import com.cylerix.android.keepdrop.recommend.entity.UpdateFreePlay
import com.cylerix.android.keepdrop.ui.dialog.SettingLoadingDialog
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.SilentTransUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameFragment : BaseFragment(), GameCenterView.CloseProcessCallback {

    var gameCenterView: GameCenterView? = null
    var gameNoNetFragment: GameNoNetFragment? = null
    var gameView:View?=null

    var gameFrameLayout: FrameLayout? = null
    private var loadingDialog: SettingLoadingDialog? = null
    /**
     * Count of entries from SilentTransUtil.getAllSilentList, taken once in onCreate; it is 0 when
     * the list is null.
     */
    var silentListSize: Int = 0;

    /**
     * One dialog instance is reused, and the isAdded check stops a second show while it is already
     * attached. Nothing is shown if fragmentManager is null.
     */
    fun openLoading() {
        if (loadingDialog == null) {
            loadingDialog = SettingLoadingDialog()
        }
        this@GameFragment.fragmentManager?.let {
            if (!loadingDialog!!.isAdded) {
                loadingDialog!!.show(it, "")
            }
        }

    }

    /**
     * Only an attached dialog is dismissed. dismissAllowingStateLoss lets this run after the state
     * is saved without throwing.
     */
    fun closeLoading() {
        LogUtil.i(TAG, "loadingDialog != null && loadingDialog!!.isAdded() is:" + (loadingDialog != null && loadingDialog!!.isAdded()))
        if (loadingDialog != null && loadingDialog!!.isAdded()) {
            loadingDialog?.dismissAllowingStateLoss()
        }

    }

    var TAG: String = "GameFragment"
    /**
     * Type codes for initGame: NET_CHANGE_TYPE (2) suppresses the loading dialog, and NORMAL_TYPE
     * (1) shows it.
     */
    var NET_CHANGE_TYPE: Int = 2
    var NORMAL_TYPE: Int = 1

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGameRefresh(updateGameRefresh: UpdateGameRefresh) {
        LogUtil.i(TAG, "updateGameRefresh start.......................................................................")
        initGame(NET_CHANGE_TYPE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFreePlay(updateFreePlay: UpdateFreePlay) {
        LogUtil.i(TAG, "GameFragment updateFreePlay start.......................................................................")
        initGame(NORMAL_TYPE);

    }


    override fun onResume() {
        super.onResume()
        LogUtil.i(TAG, "onResume start.......................................................................")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.i(TAG, "onCreate start openLoading() start")
        // Because the layout is inflated here and not in onCreateView, every onCreateView call
        // returns the same view instance.
        gameView = LayoutInflater.from(context).inflate(R.layout.fragment_game, null)
        EventBus.getDefault().register(this)
        var allSilentList =SilentTransUtil.getAllSilentList()
        silentListSize=if(allSilentList!=null){
            allSilentList.size
        }else{
            0
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        gameCenterView = gameView?.findViewById(R.id.gamecenterview) as GameCenterView?
        gameFrameLayout = gameView?.findViewById(R.id.gameFrameLayout) as FrameLayout?
        initGame(NORMAL_TYPE);
        return gameView
    }

    /**
     * For example, online with type 1 shows the dialog, hides the frame, shows gameCenterView and
     * starts its data load. Offline, it hides gameCenterView and puts the placeholder fragment in
     * the frame.
     */
    fun initGame(type: Int) {
        if (NetworkUtils.isNetworkConnected(activity)) {
            // A network change refresh reloads silently, without the loading dialog
            if(type!=NET_CHANGE_TYPE){openLoading()}
                gameFrameLayout?.visibility = View.GONE;
            gameCenterView?.visibility = View.VISIBLE
            gameCenterView?.setCallback(this@GameFragment)
            gameCenterView?.initData(null, this@GameFragment, true)
        } else {
            gameFrameLayout?.visibility = View.VISIBLE;
            gameCenterView?.visibility = View.GONE
            showRecommendFragment()
        }
    }

    /**
     * replace removes any placeholder already in the frame, so repeated offline calls leave a
     * single fragment. commitAllowingStateLoss avoids throwing once the state is saved.
     */
    private fun showRecommendFragment() {
        gameNoNetFragment = GameNoNetFragment()
        childFragmentManager.beginTransaction().replace(R.id.gameFrameLayout, gameNoNetFragment!!).commitAllowingStateLoss()
    }

    private fun showGameFragment() {

        gameNoNetFragment = GameNoNetFragment()
        childFragmentManager.beginTransaction().add(R.id.gameFrameLayout, gameNoNetFragment!!).commit()
    }

    /**
     * GameCenterView calls this when loading finishes, and isError must be non-null. true swaps to
     * the placeholder, and false keeps the game view shown.
     */
    override fun closeProcess(isError: Boolean?) {
        LogUtil.i(TAG, "closeProcess start")
        closeLoading()
        if (isError!!) {
            gameFrameLayout?.visibility = View.VISIBLE;
            gameCenterView?.visibility = View.GONE
            showRecommendFragment()
        } else {
            gameFrameLayout?.visibility = View.GONE;
            gameCenterView?.visibility = View.VISIBLE
        }


    }

    /**
     * This matches the register call in onCreate, so events stop reaching a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


}
