/*
 * Requests bonus data from a remote endpoint with a signed parameter map and logs the phone number
 * from the reply. The view is held weakly between attachView and detachView.
 */
package com.cw.sdk.bonus

import android.content.Context
import android.util.Log
import com.cw.sdk.bonus.bean.BonusList
import com.cw.sdk.http.fetch
import com.cw.sdk.update.storage.Logger
import com.cw.sdk.util.Md5Util
import java.lang.ref.WeakReference

class BonusRemotePresenter(private var context: Context?) : BonusContract.BonusPresenter {
    private val tag = BonusRemotePresenter::class.java.name
    private var viewRef: WeakReference<*>? = null

    override fun loadBonus() {
        var params = mutableMapOf<String, String>(
                "appID" to "1", "channelID" to "54", "userID" to "13",
                "roleID" to "99000001", "roleName" to "魔女之家", "serverID" to "99", "deviceID" to "0d0151068d5feef55cedcca224d26fae")
        // The signature is computed before the sign key exists, so it covers every value put
        // above.
        params["sign"] = signParams(params)

        // Only the last handler acts; it receives a BonusList that may be null and logs its phone
        // field.
        fetch(
                "https://api.example:30093/server/bonus/initializeBonus",
                params,
                {

                }, {

        }, {

        }, { model: BonusList? ->
            Logger.logDebug("手机号码是：${model?.phone}")
        })
    }

    // MD5 over all parameter values except the signature, followed by the user ID
    private fun signParams(params: MutableMap<String, String>): String {
        var prefix = ""
        var suffix = ""
        for ((key, value) in params) {
            prefix += if ("userID" == key) value else ""
            suffix += if ("sign" == key) "" else value
        }
        // Values are joined in insertion order, so for appID=1 then userID=13 the input is "113"
        // followed by "13", giving the MD5 of "11313".
        return Md5Util.md5(suffix + prefix)
    }

    override fun attachView(view: BonusContract.BonusView) {
        Log.i(tag, "BasePresenter register: ")
        // A weak reference lets the view be garbage-collected while this presenter still exists.
        viewRef = WeakReference<BonusContract.BonusView>(view)

    }

    override fun detachView() {
        Log.i(tag, "BasePresenter unRegister: ")
        // Clears the referent but keeps the reference object itself; if attachView never ran,
        // nothing happens.
        viewRef?.clear()

    }

}
