/*
 * Pairs a view with a presenter that can load bonus data.
 */
package com.cw.sdk.bonus

import com.cw.sdk.mvp.BaseView
import com.cw.sdk.mvp.Presenter

interface BonusContract {
    interface BonusView : BaseView {

    }

    interface BonusPresenter : Presenter<BonusView> {
        fun loadBonus()
    }
}
