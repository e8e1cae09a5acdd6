/*
 * Handles a tap on the logout preference by asking for confirmation first. On yes, the logged-in
 * flag in the app preferences is cleared, the login screen is started and the hosting activity is
 * finished, so going back does not return to settings. On no, the shared dismiss listener closes
 * the dialog.
 */
package app.dallalin

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceClickListener
import com.belvelio.hearingaid.LoginActivity
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp

class LogoutPreferenceListener(private val owner: SettingsFragment.PreferenceScreenFragment) : OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val alertDialogBuilder = AlertDialog.Builder(owner.context)
        alertDialogBuilder.setTitle(owner.getString(R.string.SureLogOut))
        alertDialogBuilder.setPositiveButton(owner.getString(R.string.yes)) { dialog: DialogInterface?, which: Int ->
            val sp = owner.context?.applicationContext as MainApp
            // apply() updates the in-memory preferences at once and writes to disk later, so
            // LoginActivity already sees the cleared flag.
            sp.appPreferences.edit().putBoolean(owner.getString(R.string.pLoggedIn), false).apply()
            owner.startActivity(Intent(owner.context, LoginActivity::class.java))
            owner.activity?.finish()
        }
        alertDialogBuilder.setNegativeButton(owner.getString(R.string.no), app.hearing.ui.graph.DismissDialogListener.instance)
        alertDialogBuilder.create()
        alertDialogBuilder.show()

        // Returning true marks the preference click as handled.
        return true
    }
}
