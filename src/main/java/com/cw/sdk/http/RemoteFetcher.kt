/*
 * Posts form parameters on an IO thread, parses the reply as a ResponseHolder of the caller's
 * type, and passes its data field to onSuccess on the Android main thread. onStart runs when the
 * chain is subscribed.
 */
@file:JvmName("RemoteFetcher")

package com.cw.sdk.http

import android.annotation.SuppressLint
import com.cw.sdk.update.storage.Logger
import com.cw.sdk.util.HttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
inline fun <reified T> fetch(url: String, params: Map<String, String>, noinline onStart: (() -> Unit)?, noinline onComplete: (() -> Unit)?, noinline onError: ((String?) -> Unit)?, crossinline onSuccess: ((T?) -> Unit)) {
    // Made here, not in the lambda below, so that the caller's T stands in its type.
    val type = object : TypeToken<ResponseHolder<T>>() {}.type
    // subscribeOn runs this block on the IO scheduler, and observeOn brings the results back to
    // the main thread.
    Observable.create(ObservableOnSubscribe<ResponseHolder<T>> {
        val pageMessage = HttpClient.post(url, params)
        // An exception from the post, or a null from Gson for an empty reply, goes to onError.
        it.onNext(Gson().fromJson(pageMessage, type))
        // onComplete runs only after a successful parse, so the caller gets onComplete or onError
        // but not both.
        it.onComplete()
    }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onStart?.invoke() }
            .subscribe({
                // onSuccess gets null when the reply has no data field.
                onSuccess(it?.data)
                Logger.logDebug("${it?.data}")
            }, { onError?.invoke(it.message) }) { onComplete?.invoke() }
}
