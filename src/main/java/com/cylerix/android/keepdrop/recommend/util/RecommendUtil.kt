/*
 * Keeps the recent-video, recent-game and ad lists persisted through SPHelper under fixed keys,
 * and notifies the UI with sticky EventBus events after changes. Each update reads the stored
 * object, edits it in memory and writes the whole object back. Recent lists keep the most recent
 * entry last: a new entry is appended, and a repeated one is moved to the end by the updateRepeat
 * helpers. compareAd replaces the stored ad list when its count differs from SilentTransUtil's,
 * and getLanguageConfig only reads.
 */
package com.cylerix.android.keepdrop.recommend.util

import android.content.Context

import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.net.model.GameItem
import com.cylerix.android.keepdrop.data.net.model.RecentAD
import com.cylerix.android.keepdrop.data.net.model.RecentPlayGame
import com.cylerix.android.keepdrop.data.net.model.RecentPlayVedio
import com.cylerix.android.keepdrop.data.net.model.RecommendVedioModel
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.download.util.DownloadUtil
import com.cylerix.android.keepdrop.game.UpdateRecentPlayGame
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.entity.UpdateFreePlay
import com.cylerix.android.keepdrop.recommend.entity.UpdateRecentSee
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil

import org.greenrobot.eventbus.EventBus

object RecommendUtil {
    val TAG = RecommendUtil::class.java.name

    var recommendVedioModel : RecommendVedioModel = RecommendVedioModel()

    //获取存储本地首页语言
    fun getLanguageConfig(): HashMap<String, HashMap<String, String>>? {
        var languageData = HashMap<String, HashMap<String, String>>()

        val keepHomeValue: HashMap<String, HashMap<String, String>>? =
            SPHelper.getInstance().getObject(
                "KEEP_HOME_LANGUAGE",
                HashMap<String, HashMap<String, String>>().javaClass
            )
        if (keepHomeValue == null || keepHomeValue.size == 0) {
            LogUtil.i(TAG, "keepHomeValue == null || keepHomeValue.size == 0")
            return  languageData
        } else {
            languageData = keepHomeValue
        }
        return languageData
    }


    //更新最近播放的vedio数据
    fun updateRecentPlayVedio(item: VedioPageModel.VedioItem?) {
        // A null item is ignored; otherwise, with [A, B, C] stored, playing A gives [B, C, A] and
        // playing D gives [A, B, C, D].
        if (item == null) {
            LogUtil.i(TAG, "updateRecentPlayVedio item null")
            return
        }
        var recentPlayVedio: RecentPlayVedio? = SPHelper.getInstance().getObject(
            "RECENT_PLAY_VEDIO",
            RecentPlayVedio (ArrayList<VedioPageModel.VedioItem>()).javaClass
        )
        // A stored object whose list deserialized as null is replaced by a fresh empty wrapper, so
        // the add below has a list to append to.
        if(recentPlayVedio == null||recentPlayVedio.vedioItems == null){
            recentPlayVedio = RecentPlayVedio (ArrayList<VedioPageModel.VedioItem>())
        }
        LogUtil.i(TAG, "item is:" + item.toString())
        //判断是否列表中是否已经存在该视频
        var needAdd = true
        recentPlayVedio.vedioItems?.forEach {
            // Only non-null ids count as a match, so an item with a null id is always appended,
            // even if an equal item is already stored.
            if (it.id != null && item.id != null) {
                if (it.id == item.id) {
                    needAdd = false
                }
            }
        }

        if (needAdd) {
            recentPlayVedio.vedioItems?.add(item)
        } else {
            // The !! holds here because needAdd can only be false after the loop has iterated a
            // non-null list.
            val vedioItems = updateRepeatVedioData(item, recentPlayVedio.vedioItems!!)
            if (vedioItems != null) {
                recentPlayVedio.vedioItems = vedioItems
            }
        }
        SPHelper.getInstance().putObject("RECENT_PLAY_VEDIO", recentPlayVedio)
        val object1 = SPHelper.getInstance().getObject(
            "RECENT_PLAY_VEDIO",
            RecentPlayVedio (ArrayList<VedioPageModel.VedioItem>()).javaClass
        )
        // Posted after the write, so subscribers that reload from SPHelper see the new list;
        // sticky delivery also reaches screens registered later.
        EventBus.getDefault().postSticky(UpdateRecentSee())
    }

    //处理重复数据
    fun updateRepeatVedioData(
        vedio: VedioPageModel.VedioItem,
        vedios: ArrayList<VedioPageModel.VedioItem>
    ): ArrayList<VedioPageModel.VedioItem>? {
        // Builds a new list with the first item whose id equals vedio.id moved to the end, e.g.
        // [A, B, C] with B gives [A, C, B]. Returns null for an empty list or no match, and the
        // caller then keeps its existing list.
        val tempvedios = ArrayList<VedioPageModel.VedioItem>()
        if (vedios.size == 0) {
            LogUtil.i(
                TAG,
                "updateRepeatGameData data == null || games == null || games.size == 0"
            )
            return null
        }
        val index = vedios.indexOfFirst { it.id == vedio.id }
        LogUtil.i(TAG, "updateRepeatVedioData index is：$index")
        if (index == -1) {
            LogUtil.i(TAG, "updateRepeatGameData index == -1")
            return null
        } else {
            vedios.forEachIndexed { indexL, _ ->
                if (index != indexL) {
                    tempvedios.add(vedios[indexL])
                }
            }
        }
        tempvedios.add(vedios[index])
        return tempvedios
    }

    //更新最近玩过的游戏数据,下载并更新最近玩过的游戏
    fun updateRecentPlayGame(data: GameItem, mContext: Context) {
        // Unlike the video path, a match needs the same gameId and a case-sensitive equal non-null
        // name, so a null name on either side means the game is appended again.
        var recentPlayGame: RecentPlayGame? = SPHelper.getInstance().getObject(
            "RECENT_PLAY_GAME",
            RecentPlayGame(ArrayList<GameItem>()).javaClass
        )

        if (recentPlayGame == null) {
            recentPlayGame = RecentPlayGame(ArrayList<GameItem>())
        }
        //判断是否列表中是否已经存在该游戏
        var needAdd = true
        recentPlayGame.gameItems?.forEach {
            if (it.gameId == data.gameId) {
                if (it.name != null && data.name != null) {
                    if (it.name.equals(data.name, false)) {
                        needAdd = false
                    }
                }
            }
        }

        if (needAdd) {
            recentPlayGame.gameItems?.add(data)
        } else {
            // The reorder below matches on gameId only, not on name.
            val gameItems = updateRepeatGameData(data, recentPlayGame.gameItems!!)
            if (gameItems != null) {
                recentPlayGame.gameItems = gameItems
            }
        }
        // The list is stored and the event posted before the download call is made. The icon is
        // fetched on every call, repeats included, and saved as gameId plus .png, e.g. 42.png.
        SPHelper.getInstance().putObject("RECENT_PLAY_GAME", recentPlayGame)
        //更新最近玩过的游戏数据
        EventBus.getDefault().postSticky(UpdateRecentPlayGame())

        //下载游戏ICON
        DownloadUtil.dowmload(
            mContext,
            data.iconUrl,
            PathConstants.SAVE_GMAE_ICON_IMAGES_PATH,
            data.gameId.toString() + ".png"
        )
    }

    //处理重复数据
    fun updateRepeatGameData(
        data: GameItem,
        games: ArrayList<GameItem>
    ): ArrayList<GameItem>? {
        // Performs the same reorder as updateRepeatVedioData, keyed on gameId: [g1, g2, g3] with
        // g1 gives [g2, g3, g1]. Returns null for an empty list or no match.
        val gameItems = ArrayList<GameItem>()
        if (games.size == 0) {
            LogUtil.i(
                TAG,
                "updateRepeatGameData data == null || games == null || games.size == 0"
            )
            return null
        }
        val index = games.indexOfFirst { it.gameId == data.gameId }
        LogUtil.i(TAG, "updateRepeatGameData index is：$index")
        if (index == -1) {
            LogUtil.i(TAG, "updateRepeatGameData index == -1")
            return null
        } else {
            games.forEachIndexed { indexL, _ ->
                if (index != indexL) {
                    gameItems.add(games[indexL])
                }
            }
        }
        gameItems.add(games[index])
        return gameItems
    }

    //比较本地广告数据与最新数据，数量不同时更新本地数据
    fun compareAd() {
        // Stays zero when nothing is stored or the stored list is null or empty.
        var localAdSize = 0
        var recentAD: RecentAD? = SPHelper.getInstance().getObject(
            "RECENT_AD", RecentAD(ArrayList<SilentPackageModel>()).javaClass
        )
        if (recentAD != null && recentAD.silentPackageModels != null && recentAD?.silentPackageModels?.size != 0) {
            localAdSize = recentAD.silentPackageModels?.size ?: 0
        }
        var newDatas = SilentTransUtil.getAllSilentList()

        newDatas?.let {
            LogUtil.i(TAG, "localAdSize$localAdSize")
            LogUtil.i(TAG, "newDatas.size" + it.size)
            // Only sizes are compared, so a new list of equal length leaves storage and UI
            // untouched. A null list from getAllSilentList does nothing, and an empty new list
            // against zero stored entries also does nothing.
            if (localAdSize != it.size) {
                //更新本地广告数据
                recentAD = RecentAD(ArrayList<SilentPackageModel>())
                for (i in it) {
                    recentAD?.silentPackageModels?.add(i)
                }

                SPHelper.getInstance().putObject("RECENT_AD", recentAD)
                LogUtil.i(TAG,
                    "recentAD?.silentPackageModels?.size is:"
                            + recentAD?.silentPackageModels?.size)

                //通知更新首页试玩推荐区域
                EventBus.getDefault().postSticky(UpdateFreePlay())
            }
        }
    }


    //删除最近观看的视频
    fun deleteRecentSeeVedio(vedio: VedioPageModel.VedioItem): Boolean {
        // Removes the first stored video with the same id and saves the result. Returns false,
        // with no write, when nothing is stored or no id matches. No update event is posted here.
        val recentPlayVedio: RecentPlayVedio? = SPHelper.getInstance().getObject(
            "RECENT_PLAY_VEDIO",
            RecentPlayVedio (ArrayList<VedioPageModel.VedioItem>()).javaClass
        )

        if (recentPlayVedio == null || recentPlayVedio.vedioItems == null || recentPlayVedio.vedioItems?.size == 0) {
            LogUtil.i(TAG, "recentPlayVedio == null")
            return false
        }

        val index = recentPlayVedio.vedioItems?.indexOfFirst { it.id == vedio.id } ?: -1

        LogUtil.i(TAG, "index is:"+index)

        if (index == -1) {
            return false
        }

        LogUtil.i(TAG, "before recentPlayVedio.vedioItems size is:"+recentPlayVedio.vedioItems?.size)
        recentPlayVedio.vedioItems?.removeAt(index)
        LogUtil.i(TAG, "after recentPlayVedio.vedioItems size is:"+recentPlayVedio.vedioItems?.size)
        SPHelper.getInstance().putObject("RECENT_PLAY_VEDIO", recentPlayVedio)

        return true
    }



}
