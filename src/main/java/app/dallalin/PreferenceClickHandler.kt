/*
 * Handles clicks on settings preferences by switching on an integer action code. Code 0 opens the
 * privacy screen, 1 appends device and audio debug details to a log file and offers it through an
 * email chooser, 2 shows the app version in a dialog, and 3 reopens onboarding. Every branch draws
 * its context from the target, which is cast to SettingsFragment.PreferenceScreenFragment on each
 * click. Each handled code returns true, marking the click as consumed, and any other code throws.
 */
package app.dallalin

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.text.Html
import androidx.core.content.FileProvider
import androidx.preference.Preference
import app.hearing.util.AppConstants
import com.belvelio.audiotool.AudioEngine
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.onboarding.OnBoardActivity
import com.belvelio.hearingaid.ui.activities.PrivacyActivity
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.Calendar

// Click handling for the settings preferences; action picks privacy, bug report, version or onboarding.
class PreferenceClickHandler(private val action: Int, private val target: Any) :
        Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // The cast runs before the action is read, so a target of any other type throws
        // ClassCastException on every click, whatever the code.
        val fragment = target as SettingsFragment.PreferenceScreenFragment
        when (action) {
            0 -> {
                fragment.startActivity(
                    Intent(
                        fragment.requireActivity(),
                        PrivacyActivity::class.java
                    )
                )
                return true
            }
            1 -> {
                val context = fragment.requireContext()
                val appPreferences = (context.applicationContext as MainApp).appPreferences
                // When the external directory is unavailable this gives null, and the File below
                // is then built from the bare file name alone.
                val externalFileDir = context.getExternalFilesDir(context.getString(R.string.ExternalLogsDirectory))
                val file = File(externalFileDir?.absolutePath, "debugInfo.txt")
                val calendar = Calendar.getInstance()
                val currentTime = calendar.time
                val emailIntent = Intent(Intent.ACTION_SEND)
                // This flag lets the chosen mail app read the content URI attached below as
                // EXTRA_STREAM.
                emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                emailIntent.type = "vnd.android.cursor.dir/email"
                emailIntent.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf(AppConstants.supportEmail)
                )
                // Stored inputs, outputs and Bluetooth SCO values fall back to empty text, while
                // the audio engine entry falls back to a fresh AudioEngine.getDebugInfo() call
                // only when nothing is stored under its key.
                var deviceInfo =
                    ("Debug Info:"
                            + "Device OS : "
                            + "Android "
                            + "\n"
                            + "Device OS version : "
                            + Build.VERSION.RELEASE
                            + "\n"
                            + "App Version : "
                            + AudioEngine.getAppBuildNum()
                            + "\n"
                            + "Device Brand : "
                            + Build.BRAND
                            + "\n"
                            + "Device Model : "
                            + Build.MODEL
                            + "\n"
                            + "Device Manufacturer : "
                            + Build.MANUFACTURER
                            + "\n"
                            + "Inputs :"
                            + appPreferences.getString(context.getString(R.string.inputInfo), "")
                            + "\n"
                            + "Outputs :"
                            + appPreferences.getString(context.getString(R.string.outputInfo), "")
                            + "\n"
                            + appPreferences.getString(
                            context.getString(R.string.audioEngineDebugInfo),
                            AudioEngine.getDebugInfo()
                    )
                            + "\n"
                            + "BluetoothSCO :"
                            + appPreferences.getString(context.getString(R.string.usesBluetoothSCO), "")
                            + "\n")
                val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                // Only a level of zero or more is added, with no trailing newline; for example, 57
                // appends "Battery Level : 57%".
                if (batLevel > -1) {
                    deviceInfo += "Battery Level : $batLevel%"
                }
                // The file is opened in append mode, so each report adds a blank line and a new
                // block after earlier reports instead of replacing them.
                val writer = BufferedWriter(FileWriter(file.absoluteFile, true))
                writer.newLine()
                writer.write(deviceInfo)
                writer.newLine()
                // The writer is closed, which flushes it, before the URI is handed out, so the
                // receiving app reads the full file.
                writer.close()
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for this provider authority.
                val contentUri = FileProvider.getUriForFile(
                        context,
                        "com.belvelio.hearingaid.provider",
                        file
                )
                // The subject starts with the Date text of the moment the click began, such as its
                // weekday, date and time.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "$currentTime Bug: ")
                emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                emailIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    Html.fromHtml(
                        context.getString(R.string.howBugOccurs),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                )
                // Wrapping the intent in a chooser titled with the REPORTBUG string lets the user
                // pick which app sends the report.
                context.startActivity(
                    Intent.createChooser(
                        emailIntent,
                        context.getString(R.string.REPORTBUG)
                    )
                )
                return true
            }
            2 -> {
                val builderVersion = AlertDialog.Builder(fragment.context)
                builderVersion.setTitle(fragment.getString(R.string.VERSION))
                val appVersion = AudioEngine.getAppVersionNum()
                // The dialog message is the version string taken from
                // AudioEngine.getAppVersionNum().
                builderVersion.setMessage(appVersion)
                builderVersion.create()
                builderVersion.show()
                return true
            }
            3 -> {
                val intentOnboarding = Intent(fragment.context, OnBoardActivity::class.java)
                // The extra is keyed by the introOnboarding string resource and set to false, and
                // OnBoardActivity reads it under that key.
                intentOnboarding.putExtra(fragment.getString(R.string.introOnboarding), false)
                fragment.startActivity(intentOnboarding)
                return true
            }
            else -> throw NullPointerException()
        }
    }

}
