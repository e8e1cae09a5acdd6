/*
 * While AudioEffectService is running, each change the observer is notified of records the current
 * volume, of the Bluetooth stream when a headset is connected and of the music stream otherwise,
 * under a separate preference key for each. It also forwards that volume to AudioEngine as a
 * percentage of the stream's maximum whenever it differs from the last value sent.
 */
package app.dallalin

import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import com.belvelio.audiotool.AudioEngine
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.services.AudioEffectService
import app.util.AudioUtils

class VolumeObserver(private var context: Context, handler: Handler): ContentObserver(handler) {

    private val prefs = context.getSharedPreferences(context.getString(R.string.app_mode), Context.MODE_PRIVATE)
    private var maxVolume = 0
    /**
     * Starts at 0, so the first change with a nonzero volume is always forwarded, but an initial
     * volume of 0 is not.
     */
    private var lastVolume = 0
    // Bluetooth SCO stream type (hidden in AudioManager)
    private val btStreamType = 6
    private var streamType =
        AudioManager.STREAM_MUSIC

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        if (!AudioEffectService.isRunning) {
            return
        }
        // The stream is chosen again on every change, so it follows headset connects and
        // disconnects.
        if (AudioUtils.isBluetoothHeadsetConnected(context)) {
            streamType = btStreamType
            prefs.edit().putInt(context.getString(R.string.btVolume), audioManager.getStreamVolume(streamType)).apply()
        } else {
            streamType = AudioManager.STREAM_MUSIC
            prefs.edit().putInt(context.getString(R.string.hardwareVolume), audioManager.getStreamVolume(streamType)).apply()
        }

        maxVolume = audioManager.getStreamMaxVolume(streamType)
        val volume = audioManager.getStreamVolume(streamType)
        if (volume - lastVolume != 0) {
            lastVolume = volume
            // The percentage is truncated toward zero: volume 7 of a maximum of 15 gives 46.
            AudioEngine.setHwVolStatus(((volume.toFloat() / maxVolume) * 100).toInt().toShort())
        }
    }
}
