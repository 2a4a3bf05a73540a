/*
 * Sends video reports to the server and syncs the favorite list from it, using ApiManager requests
 * run on the RxJava io scheduler. It also opens the video detail screen for a given id. A failed
 * report is handed to VideoReportTaskMgr. The favorites sync pages through server sequence
 * numbers, stores each page in VideoFavSP, and asks for the next page until the sequence stops
 * changing.
 */
package com.cylerix.android.keepdrop.vedio.util

import android.content.Context
import android.content.Intent
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.data.net.model.VedioFavSeqModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.vedio.fragment.VideoDetailActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VideoApi {

    companion object {
        /**
         * Both ids are put as string extras under the keys "category_id" and "id". Null values are
         * still put, as null extras.
         */
        fun startDetailActivity(ctx: Context, category_id: String?, id: String?) {
            val intent = Intent()
            intent.setClass(ctx, VideoDetailActivity::class.java)
            intent.putExtra("category_id", category_id)
            intent.putExtra("id", id)
            ctx.startActivity(intent)
        }

        /**
         * A fixed list of error constants from the android-youtube-player library, in the order
         * listed.
         */
        val ERR_LIST = listOf(
            PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST,
            PlayerConstants.PlayerError.HTML_5_PLAYER,
            PlayerConstants.PlayerError.VIDEO_NOT_FOUND,
            PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER,
            PlayerConstants.PlayerError.UNKNOWN
        )

        /**
         * A null item is ignored, and the result of the request is only logged on failure.
         */
        fun requestReportError(item: VedioPageModel.VedioItem?, errorCode: Int) {
            item ?: return
            ApiManager.reportVedioError(item.id, errorCode).subscribeOn(Schedulers.io())
                .subscribe({}, { it.printStackTrace() })
        }

        fun requestReport(id: String?, type: Int, report_type: Int) {
            // A null or empty id returns early, so no request is made and no failed task is saved.
            if (id.isNullOrEmpty()) return
            // The success path ignores the response body. Only onError does any work.
            ApiManager.reportVideo(id, type, report_type).subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ResponseModel<Any>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseModel<Any>) {
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // The same id, type and report_type that were sent are saved, so the
                        // failed report keeps all its parameters.
                        VideoReportTaskMgr.saveFailedTask(id, type, report_type)
                    }

                    override fun onComplete() {
                    }
                })
        }

        /**
         * By default the sync starts from the sequence stored in VideoFavSP, and each later page
         * is asked for with the server's next_sequence.
         */
        fun requestFavVideos(seq: Long = VideoFavSP.getSequence()) {
            ApiManager.getFavVideoList(seq).subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ResponseModel<VedioFavSeqModel>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseModel<VedioFavSeqModel>) {
                        val data = t.data
                        val favlist = ArrayList<VedioPageModel.VedioItem>()
                        val dellist = ArrayList<VedioPageModel.VedioItem>()
                        val favids = LinkedHashSet<String>()
                        val delids = HashSet<String>()
                        // If data or its items are null, this returns before anything is stored
                        // and without asking for the next page, so the sync stops here.
                        data?.items ?: return
                        var hasAdd = false
                        data.items.forEach {
                            // Null entries are skipped. Entries with a delete_flag other than 0 or
                            // 1 fall through the when and are also ignored.
                            it ?: return@forEach
                            when (it.delete_flag) {
                                0L -> {
                                    hasAdd = true
                                    favlist.add(it.video_item)
                                    // favids is a LinkedHashSet, so it keeps the server order. If
                                    // an id repeats, the set keeps it once, while favlist keeps
                                    // the item twice.
                                    favids.add(it.id)
                                }
                                1L -> {
                                    hasAdd = true
                                    dellist.add(it.video_item)
                                    delids.add(it.id)
                                }
                            }
                        }
                        // When the page held any favorite or deletion, the items are stored
                        // together with both sequences. Otherwise only the next sequence is
                        // stored.
                        if (hasAdd) {
                            VideoFavSP.setData(
                                seq,
                                data.next_sequence,
                                favlist, dellist, favids, delids
                            )
                        } else {
                            VideoFavSP.setSeq(data.next_sequence)
                        }
                        // Paging goes on while the server moves the sequence forward. For example,
                        // seq 5 returning next 9 leads to a request with 9, and when that returns
                        // next 9, the sync stops.
                        if (seq != data.next_sequence) {
                            requestFavVideos(data.next_sequence)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A failure is only printed. It stores no sequence and does not retry, so
                        // the next call starts again from the stored sequence.
                        e.printStackTrace()
                    }

                    override fun onComplete() {
                    }
                })
        }
    }
}
