/*
 * Runs a download with NoHttp's synchronous executor on an Anko background thread. It forwards
 * only the start, progress and finish events to the listener, each posted to the UI thread.
 * release clears the listener, so events from a download that is still running are dropped.
 */
package com.cw.sdk.update.net

import com.cw.sdk.update.storage.Logger
import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.download.DownloadRequest
import com.yanzhenjie.nohttp.download.SimpleDownloadListener
import com.yanzhenjie.nohttp.download.SyncDownloadExecutor

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class NoHttpDownloader(var listener: Downloader.DownloadListener?) : Downloader() {

    private val TAG = javaClass.name
    private var released = false

    /**
     * The lock covers only the scheduling of the background job. The transfer itself runs after
     * this method returns, so two downloads are not serialised by it.
     */
    @Synchronized
    override fun download(url: String, savePath: String, fileName: String) {
        doAsync {
            var request = DownloadRequest(url, RequestMethod.GET, savePath, fileName, true, true)
            // Blocks the background thread until the transfer ends. Callbacks arrive on that
            // thread, so each one is re-posted with uiThread.
            SyncDownloadExecutor.INSTANCE.execute(0, request, object : SimpleDownloadListener() {
                override fun onProgress(what: Int, progress: Int, done: Long, maxCount: Long) {
                    uiThread {
                        listener?.onProgress(url, savePath, fileName, done, maxCount, progress)
                    }
                }

                override fun onFinish(what: Int, filePath: String?) {
                    uiThread {
                        listener?.onComplete(url, savePath, fileName)
                    }
                }

                override fun onStart(what: Int, isResume: Boolean, rangeSize: Long, responseHeaders: Headers?, allCount: Long) {
                    uiThread {
                        listener?.onStart(url, savePath, fileName, allCount)
                    }
                }

            })

        }
    }

    override fun release() {
        released = true
        listener = null
        Logger.logDebug("finish回收资源")
    }
}
