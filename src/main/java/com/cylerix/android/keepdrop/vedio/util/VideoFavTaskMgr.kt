/*
 * Keeps a first-in-first-out queue of favourite and unfavourite requests for videos, keyed by
 * video id, and sends them to the server one at a time. addFavTask and addUnFavTask put a task in
 * the shared map and call tryScheduleNext. tryScheduleNext moves the first entry into mActive and
 * starts its request. When a request finishes, mActive is cleared, the waiting tasks are saved as
 * JSON in SPHelper under FAV_TASK_STRING, and on success the next task is scheduled. A failed
 * request is put back in the queue and holds all scheduling for three seconds. onCreate restores
 * saved tasks and clears the map first, so it must run before tasks are added.
 */
package com.cylerix.android.keepdrop.vedio.util

import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VideoFavTaskMgr {
    companion object {
        /**
         * Milliseconds (3000) after the last failure during which tryScheduleNext starts nothing.
         */
        private const val DURATION_RETRY_AFTER_FAIL = 1000 * 3L

        /**
         * Keyed by video id, so a second call for the same id replaces the pending task rather
         * than queueing a duplicate. A replaced key keeps its original position: adding fav A, fav
         * B, then unfav A leaves unfav A first.
         */
        private val tasks = LinkedHashMap<String, FavTask>() //用LinkedHashMap保证任务顺序，FIFO
        /**
         * Time of the last failed request; 0 means none yet, so the first call is never held back.
         */
        private var failTime = 0L
        /**
         * The task whose request is in flight. It has already been removed from tasks, and while
         * it is non-null no other request starts.
         */
        private var mActive: FavTask? = null


        @Synchronized
        public fun onCreate(){
            // Clearing first means a repeated call replaces the in-memory queue rather than
            // merging into it.
            tasks.clear()

            val json =
                SPHelper.getInstance().getString("FAV_TASK_STRING", null)
            // Gson returns null when nothing is stored, which the null check below handles.
            val fromJson: LinkedHashMap<String, FavTask>?  = Gson().fromJson(json, object : TypeToken<LinkedHashMap<String?, FavTask?>?>() {}.type)
            if (fromJson != null && fromJson.size > 0) {
                tasks.putAll(fromJson)
                // The stored copy is cleared once loaded; it is written again only when a request
                // completes or fails.
                SPHelper.getInstance().setStringAsync("FAV_TASK_STRING", null)
            }

            tryScheduleNext()
        }

        @Synchronized
        internal fun saveToSP(){
            // The in-flight task is no longer in tasks, so only waiting tasks are written; an
            // empty queue clears the key instead of storing an empty map.
            if(!tasks.isEmpty()){
                SPHelper.getInstance().setStringAsync("FAV_TASK_STRING", Gson().toJson(tasks))
            } else {
                SPHelper.getInstance().setStringAsync("FAV_TASK_STRING", null)
            }
        }

        @Synchronized
        internal fun tryScheduleNext(){
            // Example: a failure at t=10000 ms blocks a call at t=12000 (2000 < 3000) but not one
            // at t=13000. Nothing reschedules by itself when the window ends; the next addFavTask,
            // addUnFavTask or onCreate call does.
            if (System.currentTimeMillis() - failTime < DURATION_RETRY_AFTER_FAIL){
                //失败后的重试间隔内，暂不调度

            } else {
                //可调度
                if (null == mActive && tasks.size != 0){
                    // 有任务
                    // 挑选下一个任务，取第一个
                    var iterator = tasks.entries.iterator()
                    // Only the first entry, the oldest in insertion order, is ever taken before
                    // the break.
                    while (iterator.hasNext()){
                        val entry=  iterator.next();
                        mActive = entry.value
                        if (mActive != null){
                            // favOrUnFav true sends the favourite request, false the unfavourite
                            // one.
                            if (mActive?.favOrUnFav!!){
                                requestFav(mActive?.id!!)
                            }
                            else {
                                requestUnFav(mActive?.id!!)
                            }

                        }
                        // Removed right after its request is started; the loop exits at once, so
                        // the iterator is not used again after the map changes.
                        tasks.remove(entry.key)
                        break // set Task One Time is Enough, the next one is scheduled when the request completes
                    }
                }
            }
        }

        // ******************************************************************
        // * Main API : 外部主要入口函数
        // *******************************************************************
        // Add Fav Task
        @Synchronized
        fun addFavTask(id : String){
            // Assigning to an existing id overwrites its pending task in place, so the last call
            // per id wins.
            tasks[id] = FavTask(id,true)
            tryScheduleNext()
        }

        // Add UnFav Task
        @Synchronized
        fun addUnFavTask( id : String){
            tasks[id] = FavTask(id,false)
            tryScheduleNext()
        }

        @Synchronized
        internal fun onTaskFailed(id : String, favOrUnFav : Boolean){
            // Recording the time first means the tryScheduleNext reached through addFavTask or
            // addUnFavTask below starts nothing; mActive is also still set at this point.
            failTime = System.currentTimeMillis()
            // If a newer task for this id was queued while the request ran, that task is kept and
            // the failed one is dropped. Otherwise the failed task goes to the end of the queue.
            if (!tasks.containsKey(id)){
                if (favOrUnFav){
                    addFavTask(id)
                }
                else {
                    addUnFavTask(id)
                }
            }
        }



        // ******************************************************************
        // * Request API
        // *******************************************************************
        @Synchronized
        private fun requestUnFav(id : String){
            // Runs on the IO scheduler, so the callbacks below arrive on an IO thread and call
            // back into the synchronized methods.
            ApiManager.removeFavVedio(id)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ResponseModel<Any>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(o: ResponseModel<Any>) {
                        // Only code 0 is read. Gson decodes JSON numbers in a LinkedTreeMap as
                        // Double, hence the cast and toLong: 42.0 becomes 42.
                        if (o.code == 0){
                            val data  = o.data as LinkedTreeMap<Any,Any>
                            val seq = data["sequence"]
                            VideoFavSP.setSeq((seq as Double).toLong())
                        }

                    }

                    override fun onError(e: Throwable) {
                        // Re-queued before saveToSP so the failed task is written to storage as
                        // well. No tryScheduleNext follows, so after mActive is cleared the queue
                        // waits for a later add or onCreate call.
                        onTaskFailed(id, false)
                        // 每一次请求完成都一起将其它待任务存储到缓存 Save Tasks To SharePreference
                        saveToSP();
                        mActive = null
                    }

                    override fun onComplete() {
                        // 每一次请求完成都一起将其它待任务存储到缓存 Save Tasks To SharePreference
                        saveToSP();
                        // Must be null before tryScheduleNext, which starts nothing while a task
                        // is active.
                        mActive = null
                        //可以开启一个新任务，调度
                        tryScheduleNext()
                    }

                })
        }

        @Synchronized
        private fun requestFav(id : String){
            // Same flow as requestUnFav.
            ApiManager.addFavVedio(id)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ResponseModel<Any>> {

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(o: ResponseModel<Any>) {
                        if (o.code == 0){
                            val data  = o.data as LinkedTreeMap<Any,Any>
                            val seq = data["sequence"]
                            VideoFavSP.setSeq((seq as Double).toLong())
                        }
                    }

                    override fun onError(e: Throwable) {
                        // true keeps the retry a favourite request.
                        onTaskFailed(id, true)
                        // 每一次请求完成都一起将其它待任务存储到缓存 Save Tasks To SharePreference
                        saveToSP();
                        mActive = null
                    }

                    override fun onComplete() {
                        // Writes the remaining tasks, or clears the store when none remain.
                        saveToSP();
                        // Cleared before tryScheduleNext, which otherwise would start nothing.
                        mActive = null
                        //可以开启一个新任务,在Request完成之后调用,调度
                        tryScheduleNext()
                    }

                })
        }

    }
}
