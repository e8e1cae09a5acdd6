/*
 * Stops AudioEffectService when an audio route goes away, and copies the Bluetooth SCO link state
 * into AudioManager. getInstance builds one shared instance from the Application, and that
 * instance is attached as a lifecycle observer. onStart registers the inner receiver, and onStop
 * or onDestroy removes it. While AudioEffectService reports itself running, onStart and onStop
 * leave the registration unchanged, so an unplug or disconnect can still stop the service after
 * the observed owner has stopped.
 */
package com.belvelio.hearingaid.utils

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.belvelio.hearingaid.services.AudioEffectService

class AudioBroadcastReceiver(private val context: Context) : LifecycleObserver {
	private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
	
	/**
	 * The first SCO update sets this to false and nothing sets it back, so only the first such
	 * event after this object is created is skipped. Registering for this sticky action delivers
	 * the last known state at once.
	 */
	private var ignoreScoEvent = true
	private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// Any action without a branch below is only logged, including the phone-state action
			// added in onStart.
			when (intent.action) {
				// A "state" of 0 means unplugged; a missing extra reads as -1 and changes nothing.
				Intent.ACTION_HEADSET_PLUG ->
					if (intent.getIntExtra("state", -1) == 0) {
						AudioEffectService.stopIfRunning(context)
					}
				BluetoothDevice.ACTION_ACL_DISCONNECTED -> AudioEffectService.stopIfRunning(context)
				
				AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
					if (ignoreScoEvent) {
						ignoreScoEvent = false
						return
					}
					
					val scoState: Int = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
					
					when (scoState) {
						// Only a connected link turns SCO routing on. Error and connecting states
						// keep it off, and only a disconnect also stops the service.
						AudioManager.SCO_AUDIO_STATE_CONNECTED -> audioManager.isBluetoothScoOn = true
						AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
							audioManager.isBluetoothScoOn = false
							AudioEffectService.stopIfRunning(context)
						}
						AudioManager.SCO_AUDIO_STATE_ERROR -> audioManager.isBluetoothScoOn = false
						AudioManager.SCO_AUDIO_STATE_CONNECTING -> audioManager.isBluetoothScoOn = false
					}
				}
				else -> Log.e("AudioBroadcastReceiver", "intent.action not recognized")
			}
		}
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	fun onStart() {
		if (!AudioEffectService.isRunning) {
			val intentFilter = IntentFilter()
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
			intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
			intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
			context.registerReceiver(receiver, intentFilter)
		}
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	fun onStop() {
		if (!AudioEffectService.isRunning) {
			// unregisterReceiver throws when the receiver isn't registered, for example if the
			// service was already running at start; the catch only logs it.
			try {
				context.unregisterReceiver(receiver)
			} catch (e: Exception) {
				Log.e("AudioBroadcastReceiver", e.message + "")
			}
		}
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	fun onDestroy() {
		// This runs whatever isRunning says, so destroying the owner always releases the receiver.
		try {
			context.unregisterReceiver(receiver)
		} catch (e: Exception) {
			Log.e("AudioBroadcastReceiver", e.message + "")
		}
	}
	
	
	companion object {
		@Volatile private var instance: AudioBroadcastReceiver? = null
		
		fun getInstance(app: Application): AudioBroadcastReceiver {
			// Double-checked locking on the volatile field means concurrent first calls still
			// create only one instance.
			return instance ?: synchronized(this) {
				instance ?: AudioBroadcastReceiver(app).also { instance = it }
			}
		}
	}
}
