/*
 * Level screen whose fight button pulses endlessly and opens FightActivity, with exit transitions
 * removed.
 */
package com.c.g.l

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class GuanKaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_level)
        findViewById<Button>(R.id.btn_fight).setOnClickListener {
            // This screen is not finished, so closing the fight returns here.
            startActivity(Intent(this@GuanKaActivity, FightActivity::class.java))
        }

        // Each flash cycle lasts 1000 ms and repeats without end while the screen is shown.
        YoYo.with(Techniques.Flash).repeat(YoYo.INFINITE).duration(1000).playOn(findViewById<Button>(R.id.btn_fight))
    }

    /**
     * Overriding finish suppresses the exit animation on every finish call.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
}
