/*
 * Entry screen that asks for a role name once. If none is stored under roleName, it waits for a
 * non-empty entry, saves it and moves to MainSceneActivity; otherwise it forwards there at once.
 */
package com.c.g.l

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText

class FirstActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_entry)
        val pref = getSharedPreferences("gameRoleName", MODE_PRIVATE)
        val roleName = pref.getString("roleName", "")

        // A null result also falls to the else branch and skips the prompt.
        if (roleName != null && roleName.length == 0) {
            findViewById<Button>(R.id.button).setOnClickListener {
                val name = findViewById<EditText>(R.id.editText).text.toString()

                // Whitespace-only names pass this check.
                if (name.length > 0) {
                    pref.edit().putString("roleName", name).apply()
                    startActivity(Intent(this@FirstActivity, MainSceneActivity::class.java))
                    overridePendingTransition(0, 0)
                    // Finishing keeps this screen off the back stack.
                    finish()
                }
            }
        } else {
            startActivity(Intent(this, MainSceneActivity::class.java))
            overridePendingTransition(0, 0)
            finish()
        }
    }

}
