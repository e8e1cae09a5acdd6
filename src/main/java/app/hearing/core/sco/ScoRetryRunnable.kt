/*
 * Polls AudioManager.isBluetoothScoOn by reposting itself through the given Handler, so every
 * check runs on that Handler's thread.
 */
package app.hearing.core.sco

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import com.belvelio.hearingaid.services.AudioEffectService
import kotlin.jvm.internal.Ref

/**
 * Waits for the Bluetooth SCO link the service asked for: once it is up, the service applies its
 * volumes and the effect starts. Until then it checks again every 500 ms while retries.element,
 * counted down on each check, lasts; when no retry is left, the service stops the effect, which
 * also ends SCO.
 */
class ScoRetryRunnable(
    private val service: AudioEffectService,
    private val retries: Ref.IntRef,
    private val handler: Handler
) : Runnable {

    override fun run() {
        val audioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when {
            // Reaching this branch ends the polling, since nothing is reposted.
            audioManager.isBluetoothScoOn -> service.applyVolumes()
            retries.element > 0 -> {
                // The count drops before each repost. With retries.element = 3, checks run at 0,
                // 500, 1000 and 1500 ms, and the fourth check, finding 0, stops the effect.
                retries.element--
                handler.postDelayed(this, 500L)
            }
            else -> service.stopEffect(true)
        }
    }
}
