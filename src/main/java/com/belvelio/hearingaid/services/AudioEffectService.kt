/*
 * Runs a foreground service that switches the audio effect on and off and sets stream volumes
 * around it. Callers use start and stop, which both send an "audioEffect" extra to onStartCommand.
 * The on value either applies the stored volumes at once or, for a Bluetooth headset with SCO
 * allowed and no volume balance set, starts SCO and posts a ScoRetryRunnable on the main thread; 0
 * tears everything down through stopEffect. The static isRunning flag is set by
 * startForegroundNotification, cleared by stopEffect and checked by stop, onDestroy and the
 * notification code. The music volume read before the effect starts is written back in onDestroy.
 */
package com.belvelio.hearingaid.services

import kotlin.math.roundToInt
import app.hearing.util.AppConstants
import app.hearing.core.effect.EffectCallback
import app.hearing.core.sco.ScoRetryRunnable
import com.belvelio.audiotool.AudioEngine
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.ui.activities.MainActivity
import app.util.AudioUtils
import kotlin.jvm.internal.Ref

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle

class AudioEffectService : Service() {

    private val notificationId = 121412
    private val channelId = "belvelio_channel1"
    /**
     * Set in onCreate; every later !! on it relies on onCreate having run first.
     */
    private var audioManager: AudioManager? = null
    private var savedVolume = 0

    companion object {
        /**
         * True only from a successful startForeground until the next stopEffect; Java callers read
         * it as a plain static field.
         */
        @JvmField var isRunning = false
        /**
         * Static hook told when the effect has started or stopped; when null, nobody is told.
         */
        var effectCallback: EffectCallback? = null

        fun start(c: Context) {
            val intent = Intent(c, AudioEffectService::class.java)
            intent.putExtra("audioEffect", AppConstants.audioEffectOn)
            // On Android O and later this goes through startForegroundService, so the service must
            // call startForeground soon after; onCreate does that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(c, intent)
            else
                c.startService(intent)
        }

        fun stop(c: Context) {
            // Does nothing unless isRunning; otherwise it sends value 0, which onStartCommand
            // routes to stopEffect.
            if (!isRunning) return
            val intent = Intent(c, AudioEffectService::class.java)
            intent.putExtra("audioEffect", 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(c, intent)
            else
                c.startService(intent)
        }

        @JvmStatic
        fun stopIfRunning(c: Context) {
            if (isRunning)
                stop(c)
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        savedVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        // The notification goes up at creation, before any extra is read, so the foreground
        // deadline is met on every start path.
        startForegroundNotification()
    }

    override fun onDestroy() {
        if (isRunning) {
            // Uses the headset state as it is now, which may differ from the state when the effect
            // was started.
            stopEffect(AudioUtils.isBluetoothHeadsetConnected(applicationContext))
        }
        // Puts back the music volume saved at the last "on" request, or at creation without one.
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as a restarted sticky service receives, ends here and asks not to be
        // restarted again.
        intent ?: return Service.START_NOT_STICKY
        if (intent.hasExtra("audioEffect")) {
            val isBluetooth = AudioUtils.isBluetoothHeadsetConnected(applicationContext)
            // Values other than the on value and 0 return START_NOT_STICKY; an intent without the
            // extra falls through to START_STICKY and does nothing.
            when (intent.getIntExtra("audioEffect", 0)) {
                AppConstants.audioEffectOn -> {
                    // Taken again on every on request, so onDestroy restores the level from just
                    // before this activation.
                    savedVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
                    val preferences = (application as MainApp).appPreferences
                    // A stored volumeBalance of 0, or no stored value, counts as balanced; any
                    // other value skips SCO and uses plain volumes.
                    val isVolumeBalanced = preferences.getInt(getString(R.string.volumeBalance), 0) == 0
                    if (isBluetooth && AppConstants.scoEnabled && isVolumeBalanced) {
                        // Ref.IntRef hands ScoRetryRunnable one shared mutable int starting at 8,
                        // not a copy of the value.
                        val retries = Ref.IntRef().apply { element = 8 }
                        // Communication mode is set before SCO starts; applyVolumes is not called
                        // on this path, and the posted runnable receives this service.
                        audioManager!!.mode = AudioManager.MODE_IN_COMMUNICATION
                        audioManager!!.startBluetoothSco()
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(ScoRetryRunnable(this, retries, handler))
                    } else {
                        applyVolumes()
                    }
                }
                0 -> stopEffect(isBluetooth)
                else -> return Service.START_NOT_STICKY
            }
        }
        return Service.START_STICKY
    }

    /**
     * Falls back to AppConstants.volumeScale times the stream's maximum index, passed through
     * roundToInt, when no stored index exists. onEffectStarted fires only after both volumes are set.
     */
    fun applyVolumes() {
        // Makes sure the service is foreground before the effect is switched on; a no-op when
        // onCreate already did it in this run.
        startForegroundNotification()
        AudioEngine.setEffectOn(true)
        val sharedPreferences = getSharedPreferences(getString(R.string.app_mode), Context.MODE_PRIVATE)
        // Headset state is read again at call time rather than passed in.
        if (AudioUtils.isBluetoothHeadsetConnected(applicationContext)) {
            //set bluetooth call volume (stream 6 is the bluetooth SCO stream)
            val btIndex = sharedPreferences.getInt(getString(R.string.btVolume), (AppConstants.volumeScale * audioManager!!.getStreamMaxVolume(6)).roundToInt())
            //set a2dp volume
            val a2dpIndex = sharedPreferences.getInt(getString(R.string.btA2DPVolume), (AppConstants.volumeScale * audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).roundToInt())
            //set call volume
            audioManager!!.setStreamVolume(6, btIndex, AudioManager.FLAG_SHOW_UI)
            //set media volume
            audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, a2dpIndex, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
        } else {
            //set media volume
            val mediaIndex = sharedPreferences.getInt(getString(R.string.hardwareVolume), (AppConstants.volumeScale * audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).roundToInt())
            audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, mediaIndex, AudioManager.FLAG_SHOW_UI)
        }
        effectCallback?.onEffectStarted()
    }

    fun stopEffect(isBluetooth: Boolean) {
        // Mirrors the start condition except for the volume balance check, so SCO is stopped and
        // the mode reset even when this run never started SCO.
        if (isBluetooth && AppConstants.scoEnabled) {
            audioManager!!.stopBluetoothSco()
            audioManager!!.mode = AudioManager.MODE_NORMAL
        }

        try {
            AudioEngine.setEffectOn(false)

            // Cleared before the notification is cancelled, so a later startForegroundNotification
            // builds and posts a fresh one.
            isRunning = false

            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(notificationId)
            // A nested try means a failure in stopService still reaches onEffectStopped.
            try {
                val serviceIntent = Intent(this, AudioEffectService::class.java)
                stopService(serviceIntent)
            } catch (e: Exception) {
                Log.e("Service manager can't stop service ", e.toString())
            }
            effectCallback?.onEffectStopped()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("AudioEffectService", e.message + "")
        }

        // Outside the try, so the service is asked to stop whatever happened above.
        stopSelf()
    }

    fun startForegroundNotification() {
        // While isRunning, this returns at once, so calls from both onCreate and applyVolumes post
        // the notification only once per run.
        if (isRunning) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; creating one again with the same id does not
            // reset the user's settings for it.
            val notificationChannel = NotificationChannel(channelId, "Acme Noise Cancellation", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(notificationChannel)
        }

        var icon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        val intent = Intent(this, MainActivity::class.java)

        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE keeps whoever sends the
        // pending intent from changing it.
        val contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("")

        builder.run {
            // Below API 27, an oversized large icon is shrunk to the compat maximum here; a null
            // decode skips scaling and leaves no large icon.
            if (icon != null && Build.VERSION.SDK_INT < 27) {
                val res = this@AudioEffectService.resources
                val maxWidth = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width)
                val maxHeight = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height)
                if (icon.width > maxWidth || icon.height > maxHeight) {
                    // The smaller ratio keeps the aspect ratio, and Math.max(1, …) avoids dividing
                    // by zero; a 200 by 100 icon with a 50 by 50 limit gives ratios 0.25 and 0.5,
                    // so 0.25 is used and the result is 50 by 25.
                    val scaleFactor = Math.min(maxWidth.toDouble() / Math.max(1, icon.width).toDouble(), maxHeight.toDouble() / Math.max(1, icon.height).toDouble())
                    icon = Bitmap.createScaledBitmap(icon, Math.ceil(icon.width.toDouble() * scaleFactor).toInt(), Math.ceil(icon.height.toDouble() * scaleFactor).toInt(), true)
                }
            }
            setLargeIcon(icon)
            setSmallIcon(R.drawable.hearing_test_icon)
            setContentIntent(contentIntent)
            // Media style with no actions listed for the compact view.
            setStyle(MediaStyle().setShowActionsInCompactView())
            setDefaults(Notification.DEFAULT_ALL)
            setPriority(NotificationCompat.PRIORITY_HIGH)
        }

        val notification = builder.build()
        // isRunning becomes true only after startForeground returns; if that call throws, the flag
        // stays false.
        startForeground(notificationId, notification)

        isRunning = true
    }
}
