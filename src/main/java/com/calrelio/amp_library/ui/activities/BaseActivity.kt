/*
 * The base of the app's activities; each one must name its screen through screenName.
 */
package com.calrelio.amp_library.ui.activities

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    abstract fun screenName(): String
}
