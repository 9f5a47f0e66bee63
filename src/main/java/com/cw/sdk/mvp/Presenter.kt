/*
 * Contract for presenters that are bound to a view and later released from it.
 */
package com.cw.sdk.mvp

interface Presenter<in V : BaseView> {
    fun attachView(view: V)
    fun detachView()
}
