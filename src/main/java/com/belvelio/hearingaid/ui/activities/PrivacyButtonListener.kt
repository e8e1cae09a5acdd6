/*
 * Confirming stores privacyAgreed as true and closes the screen. Declining closes every activity
 * in the task and ends the process.
 */
package com.belvelio.hearingaid.ui.activities

import android.view.View
import com.belvelio.hearingaid.R

class PrivacyButtonListener(
    private val index: Int,
    private val activity: PrivacyAgreementActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                // apply writes the flag in the background.
                activity.prefs.edit().putBoolean(activity.getString(R.string.privacyAgreed), true).apply()
                activity.finish()
            }
            1 -> {
                activity.finishAffinity()
                System.exit(0)
            }
        }
    }
}
