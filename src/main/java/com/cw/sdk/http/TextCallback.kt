/*
 * Turns OkHttp's callback into two string hooks that run on OkHttp's callback thread: the body
 * text for a successful status, or an error message otherwise.
 */
package com.cw.sdk.http

import com.cw.sdk.update.storage.Logger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

abstract class TextCallback : Callback {

    private val TAG = javaClass.name

    override fun onResponse(call: Call?, response: Response?) {
        if (response !=null && response.isSuccessful) {
            // string() reads the whole body and closes it, and a missing body becomes "".
            val pageMessage = response.body()?.string() ?: ""
            Logger.logDebugTag(TAG, pageMessage)
            handleSuccess(pageMessage)
        } else {
            Logger.logDebugTag(TAG, response?.message() ?: "请求出错")
            response?.close()
            handleError(response?.message() ?: "")
        }
    }

    /**
     * Network failures pass a fixed message instead of the exception's text.
     */
    override fun onFailure(call: Call?, exception: IOException?) = handleError("connection error")


    abstract fun handleSuccess(data: String)

    abstract fun handleError(message: String)
}
