/*
 * Ties a bonus presenter to start and stop calls: starting creates one, attaches this view and
 * loads bonuses, while stopping detaches the view.
 */
package com.cw.sdk.bonus

import android.content.Context

class BonusViewImpl(private var context: Context) : BonusContract.BonusView {
    private var presenter: BonusContract.BonusPresenter? = null

    fun onStart() {
        startPresenter()
    }

    fun startPresenter() {
        // Each call builds a new presenter and overwrites the held reference.
        presenter = BonusRemotePresenter(context)
        presenter?.attachView(this)
        presenter?.loadBonus()
    }

    fun stopPresenter() {
        presenter?.detachView()
    }

    fun onStop() {
        stopPresenter()
    }


}
