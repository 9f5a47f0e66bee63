/*
 * An abstract download contract, a factory and a listener for download events, so callers never
 * construct the concrete downloader themselves.
 */
package com.cw.sdk.update.net

/**
 * 使用Downloader将下载的具体实现解耦。
 */
abstract class Downloader {

    abstract fun download(url: String, savePath: String, fileName: String)
    abstract fun release()

    companion object {
        // Always returns a NoHttpDownloader. The listener may be null, in which case events are
        // dropped.
        fun create(listener: DownloadListener?): Downloader {
            return NoHttpDownloader(listener)
        }
    }

    interface DownloadListener {
        fun onStart(url: String, savePath: String, fileName: String, fileSize: Long)
        fun onComplete(url: String, savePath: String, fileName: String)
        fun onProgress(url: String, savePath: String, fileName: String, done: Long, total: Long, progress: Int)
    }
}
