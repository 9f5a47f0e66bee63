@file:JvmName("RemoteFetcher")

package com.cw.sdk.http

import android.annotation.SuppressLint
import com.cw.sdk.update.storage.Logger
import com.cw.sdk.util.HttpClient
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type

@SuppressLint("CheckResult")
fun <T> fetch(url: String, params: Map<String, String>, onStart: (() -> Unit)?, onComplete: (() -> Unit)?, onError: ((String?) -> Unit)?, onSuccess: ((T?) -> Unit)) {
    Observable.create(ObservableOnSubscribe<ResponseHolder<T>> {
        val pageMessage = HttpClient.post(url, params)
        it.onNext(Gson().fromJson(pageMessage, ResponseHolder::class.java as Type))
        it.onComplete()
    }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onStart?.invoke() }
            .subscribe({
                onSuccess(it?.data)
                Logger.logDebug("${it?.data}")
            }, { onError?.invoke(it.message) }) { onComplete?.invoke() }
}
