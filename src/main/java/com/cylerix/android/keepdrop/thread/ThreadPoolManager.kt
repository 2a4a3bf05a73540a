/*
 * Runs socket work on three fixed pools. Send and receive each have a single thread, so their
 * tasks run one at a time in the order pushed, while other tasks share up to five threads.
 */
package com.cylerix.android.keepdrop.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPoolManager{

    private val socketSendThead : ExecutorService = Executors.newFixedThreadPool(1)
    private val socketReceiveThead : ExecutorService = Executors.newFixedThreadPool(1)
    private val socketOtherThread : ExecutorService = Executors.newFixedThreadPool(5)

    fun pushSocketReceiveRunable(runnable: Runnable) {
        socketReceiveThead.execute(runnable)
    }

    fun pushSocketSendRunable(runnable: Runnable) {
        socketSendThead.execute(runnable)
    }
    fun pushSocketOther(runnable: Runnable){
        socketOtherThread.execute(runnable)
    }
}
