/*
 * Shows the privacy text in a scrollable TextView with confirm and decline buttons. Both buttons
 * are handled by PrivacyButtonListener, with index 0 for confirm and 1 for decline.
 */
package com.belvelio.hearingaid.ui.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.google.android.material.button.MaterialButton

class PrivacyAgreementActivity : AppCompatActivity() {

    private val logTag = "PrivacyAgreementActivityDebug"
    /**
     * Set in onCreate before any listener can fire; the listener writes the agreement flag through
     * it.
     */
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_agreement)
        prefs = (application as MainApp).appPreferences

        // Lets the TextView scroll its own text without a surrounding ScrollView.
        findViewById<TextView>(R.id.privacyBody).movementMethod = ScrollingMovementMethod()

        findViewById<MaterialButton>(R.id.confirmPrivacyBtn).setOnClickListener(
            PrivacyButtonListener(0, this))
        findViewById<MaterialButton>(R.id.declinePrivacyBtn).setOnClickListener(
            PrivacyButtonListener(1, this))
    }
}
