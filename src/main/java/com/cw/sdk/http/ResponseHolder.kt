/*
 * Gson fills the data field of a reply, because the public setter is private.
 */
package com.cw.sdk.http

class ResponseHolder<T> {

    companion object {

        private const val CODE_FIRST = "1"

        private const val CODE_SIXTH = "6"
    }

    var data: T? = null
        private set
}
