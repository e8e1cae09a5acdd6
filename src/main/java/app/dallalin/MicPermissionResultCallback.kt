/*
 * Receives the result of the microphone permission request. A grant starts the home fragment's
 * audio engine. A denial either hands off to the activity's permission dialog or, when the system
 * offers no rationale, shows a dialog that leads to the app's settings screen.
 */
package app.dallalin

import android.Manifest.permission.RECORD_AUDIO
import android.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.activity.result.ActivityResultCallback
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.ui.activities.MainActivity

class MicPermissionResultCallback(@JvmField val fragment: HomeFragment) : ActivityResultCallback<Boolean?> {
    override fun onActivityResult(isGranted: Boolean?) {
        if (isGranted!!) {
            fragment.startAudioEngine()
        } else {
            // After a denial, a false rationale means the system prompt will not appear again, so
            // only the settings screen can still grant the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), RECORD_AUDIO)) {
                (fragment.activity as MainActivity).showPermissionDialog(0)
            } else {
                val alertDialogBuilder = AlertDialog.Builder(fragment.requireContext())
                alertDialogBuilder.setTitle(fragment.getString(R.string.micPermissionTitle))
                alertDialogBuilder.setMessage(fragment.getString(R.string.micPermissionAfterNeverShowAgainMsg))
                alertDialogBuilder.setPositiveButton(fragment.getString(R.string.micPermissionGoToSettings), OpenAppSettingsListener(this))
                val alert = alertDialogBuilder.create()
                alert.show()
            }
        }
    }
}
