/*
 * Shows the splash layout for two seconds, then opens the main screen or the login screen
 * depending on the stored pLoggedIn flag, and closes itself.
 */
package com.belvelio.hearingaid.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.belvelio.hearingaid.LoginActivity
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp

class SplashScreenActivity : AppCompatActivity() {
    private val tag = "SplashScreenActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        val appPrefs = (application as MainApp).appPreferences
        // The flag is read only once, at creation, so a change during the delay is not seen. If it
        // is absent, false sends the user to login.
        val mWasLoggedIn = appPrefs.getBoolean(getString(R.string.pLoggedIn), false)
        // A main-looper Handler runs the delayed block on the UI thread, where starting activities
        // is allowed.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            // Nothing opens when the user has left the splash screen (back) during the delay.
            if (isFinishing) return@postDelayed
            // Now, check to see if the user is logged in, if they are logged in, take them to the main activity,
            // else send them to the login activity.
            if (mWasLoggedIn) {
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing means back on the next screen does not return to the splash.
                finish()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }, 2000L)
    }

}
