/*
 * Builds one shared OkHttpClient on first use, with fixed timeouts and a 10 MB disk cache in a
 * "cache" folder on external storage, and returns holders that post URL-encoded forms through it.
 * Call getInstance before postForm: while the client is still null, postForm does nothing and the
 * callback never runs.
 */
package com.cw.sdk.http

import android.os.Environment
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class HttpClientHolder private constructor() {

    companion object {

        private var client: OkHttpClient? = null

        @JvmStatic
        fun getInstance(): HttpClientHolder {
            // The second null check inside the lock stops two threads that arrive together from
            // each building a client.
            if (client == null) synchronized(HttpClientHolder::class.java) {
                if (client == null) {
                    val file = File(Environment.getExternalStorageDirectory(), "cache")
                    client = OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .cache(Cache(file.absoluteFile, 10 * 1024 * 1024))
                            .build()
                }
            }
            // Each call returns a new holder, and every holder shares the one client.
            return HttpClientHolder()
        }
    }

    fun postForm(url: String, params: Map<String, String>, callback: Callback) {
        val okClient = client
        val form = FormBody.Builder()
        params.keys.forEach {
            form.add(it, params[it])
        }
        okClient?.newCall(Request.Builder().url(url).post(form.build()).build())?.enqueue(callback)
    }
}
