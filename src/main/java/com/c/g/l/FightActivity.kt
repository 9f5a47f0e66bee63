/*
 * Runs one battle screen in which each accepted tap plays a scripted round. First zhanwuzha slides
 * across, then wulong flashes and xuetiao_wulong loses 2. Unless that bar is empty, wulong shakes
 * and zhanwuzha flashes while xuetiao_zhanwuzha loses 1. Each animation starts from the previous
 * one's end callback, and whichever bar reaches 0 opens a result dialog that closes the screen.
 */
package com.c.g.l

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import cn.bingoogolapple.progressbar.BGAProgressBar
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import org.jetbrains.anko.alert
import java.util.Timer

class FightActivity : AppCompatActivity() {

    /**
     * Time of the last accepted tap in milliseconds; 0 lets the first tap through.
     */
    private var lastClickTime = 0L

    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_battle)
        findViewById<Button>(R.id.btn_fight).setOnClickListener {
            // Ignore taps while the previous round is still playing
            if (System.currentTimeMillis() - lastClickTime > 4000) {
                // The 4000 ms gap exceeds a full round of 500 + 700 + 500 + 700 = 2400 ms, so
                // rounds never overlap.
                lastClickTime = System.currentTimeMillis()

                playBattleAnimation()
            }
        }
    }

    private fun playBattleAnimation() {
        // Slides the zhanwuzha image right by whatever screenWidthPart(this, 0.5) returns, over
        // 500 ms; without fillAfter the image jumps back when the slide ends.
        val animation = TranslateAnimation(0f, screenWidthPart(this, 0.5).toFloat(), 0f, 0f)
        animation.duration = 500
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                YoYo.with(Techniques.Flash).duration(700).onStart {
                    findViewById<BGAProgressBar>(R.id.xuetiao_wulong).incrementProgressBy(-2)
                    // Checked when the flash starts, so the dialog appears while the flash is
                    // still playing; a bar at 10 would reach 0 on the fifth round.
                    if (findViewById<BGAProgressBar>(R.id.xuetiao_wulong).progress <= 0) {
                        showVictoryDialog()
                    }
                }.onEnd {
                    // Skips the counter-strike once xuetiao_wulong is empty, so only one result
                    // dialog opens.
                    if (findViewById<BGAProgressBar>(R.id.xuetiao_wulong).progress <= 0) return@onEnd
                    YoYo.with(Techniques.Shake).duration(500).onEnd {
                        YoYo.with(Techniques.Flash).duration(700).onStart {
                            findViewById<BGAProgressBar>(R.id.xuetiao_zhanwuzha).incrementProgressBy(-1)
                            if (findViewById<BGAProgressBar>(R.id.xuetiao_zhanwuzha).progress <= 0) {
                                showDefeatDialog()
                            }
                        }.onEnd(EmptyAnimatorCallback).playOn(findViewById(R.id.zhanwuzha))

                    }.playOn(findViewById(R.id.wulong))
                }.playOn(findViewById(R.id.wulong))
            }

        })
        findViewById<ImageView>(R.id.zhanwuzha).startAnimation(animation)
    }

    private fun showVictoryDialog() {
        timer.cancel()
        // Not cancelable, so only the button can close the screen, and the zero transition removes
        // the exit animation.
        AlertDialog.Builder(this).setMessage("승리!").setCancelable(false).setPositiveButton("확인") { _, _ ->
            finish()
            overridePendingTransition(0, 0)
        }.show()
    }

    private fun showDefeatDialog() {
        timer.cancel()
        AlertDialog.Builder(this).setMessage("실패!").setCancelable(false).setPositiveButton("확인") { _, _ ->
            finish()
            overridePendingTransition(0, 0)
        }.show()
    }

    /**
     * Does not call super, so back only opens the confirmation; choosing the negative button
     * leaves the fight running.
     */
    override fun onBackPressed() {
        alert {
            message = "도전을 포기 하시겠습니까?"
            positiveButton("확인") {
                timer.cancel()
                finish()
                overridePendingTransition(0, 0)
            }
            negativeButton("취소", EmptyDialogCallback::handle)
        }.show()
    }
}
