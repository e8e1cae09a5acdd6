/*
 * Starts audio capture when the record control is tapped, asking for the microphone permission
 * first if it is not yet granted.
 */
package app.dallalin

import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.belvelio.hearingaid.ui.activities.MainActivity

class RecordPermissionClickListener(private val owner: HomeFragment, private val permissionRequester: ActivityResultLauncher<String>) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ContextCompat.checkSelfPermission(owner.activity as MainActivity, RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            owner.startAudioEngine()
        } else {
            // The engine is not started on this path; the callback registered with this launcher
            // receives the grant result and decides.
            permissionRequester.launch(RECORD_AUDIO)
        }
    }
}
