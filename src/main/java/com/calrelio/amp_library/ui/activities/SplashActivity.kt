/*
 * Picks the first screen. When Paper storage has no "first_time_boarding" key, onboarding opens;
 * otherwise MainActivity opens. Splash finishes in both cases, so back never returns to it.
 */
package com.calrelio.amp_library.ui.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import io.paperdb.Paper

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!Paper.book().contains("first_time_boarding")) {
            startActivity(Intent(this, OnBoardingActivity::class.java))
            finish()
        } else {
            setIntent(Intent(this, MainActivity::class.java))
            startActivity(getIntent())
            finish()
        }
    }
}
