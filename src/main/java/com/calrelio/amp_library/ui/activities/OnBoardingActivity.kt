package com.calrelio.amp_library.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.calrelio.amp_library.R
import io.paperdb.Paper

/**
 * The first-run welcome; going on marks the first run done and asks for the favourite genres.
 */
class OnBoardingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        findViewById<View>(R.id.start).setOnClickListener {
            Paper.book().write("first_time_boarding", true)
            startActivity(Intent(this, ChooseGenreActivity::class.java))
            finish()
        }
    }

    override fun screenName() = "OnBoardingActivity"
}
