/*
 * Keeps at most one MediaPlayer in a shared field and replaces it on each play.
 */
package app.hearing.util

import android.content.Context
import android.media.MediaPlayer
import com.belvelio.hearingaid.R

/**
 * Plays the demo sound of a feature, named by its localized title (R.string.NoiseReduction,
 * VolumeLimiter, AutoComfort, Wind or SlowPlay). A demo still playing is stopped and released
 * first; a name of no feature plays nothing. mediaPlayer stays null when the sound cannot be
 * opened.
 */
object AudioDemoPlayer {

    @JvmField
    var mediaPlayer: MediaPlayer? = null

    fun play(context: Context, feature: String) {
        // The titles are read at call time, so feature must be in the app's current language. An
        // unknown name returns before the playing demo is touched.
        val sound = when (feature) {
            context.getString(R.string.NoiseReduction) -> R.raw.demo_noise_reduction
            context.getString(R.string.VolumeLimiter) -> R.raw.demo_volume_limiter
            context.getString(R.string.AutoComfort) -> R.raw.demo_auto_comfort
            context.getString(R.string.Wind) -> R.raw.demo_wind
            context.getString(R.string.SlowPlay) -> R.raw.demo_slow_play
            else -> return
        }
        mediaPlayer?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        // create returns null when the sound cannot be prepared, and ?.start() then does nothing.
        mediaPlayer = MediaPlayer.create(context, sound)
        mediaPlayer?.start()
    }
}
