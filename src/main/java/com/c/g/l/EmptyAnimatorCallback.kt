/*
 * YoYo animator callback that does nothing, for handlers needing no action.
 */
package com.c.g.l

import android.animation.Animator
import com.daimajia.androidanimations.library.YoYo

internal object EmptyAnimatorCallback : YoYo.AnimatorCallback {
    override fun call(animator: Animator?) {
    }
}
