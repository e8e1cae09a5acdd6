/*
 * Answers device questions by reading AudioManager's current output or input device list on every
 * call and matching each AudioDeviceInfo type against a fixed set, so nothing is cached and a
 * result only holds for the moment it is asked. All the connection checks go through audioManager
 * and hasDevice. findDeviceId picks an id from an array the caller already holds, and
 * applyMicSelection passes that type and id on to AudioEngine. applyDefaultMicRoute changes the
 * system-wide audio mode and speaker state, and applyProfile packs a DallaLin into the engine's
 * parameter array. The object keeps no state of its own.
 */
package app.util

import android.app.AlertDialog
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import app.hearing.common.MicType
import app.hearing.model.DallaLin
import com.belvelio.audiotool.AudioEngine

/**
 * Audio device checks and routing shared by the screens and the audio service: which headsets
 * and microphones are connected (AudioManager's device lists), the device table and mic choice
 * handed to AudioEngine, the hearing profile applied to it, and a plain alert.
 */
object AudioUtils {

    /**
     * Looked up on each call rather than stored, so the object never holds on to a Context.
     */
    private fun audioManager(context: Context) =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * True as soon as one device of the flag's direction has a listed type; an empty types list
     * always gives false.
     */
    private fun hasDevice(context: Context, flag: Int, types: List<Int>): Boolean =
        audioManager(context).getDevices(flag).any { it.type in types }

    /** Wired headset or headphones, or a USB headset (API 26+), among the outputs. */
    @JvmStatic
    fun isWiredHeadsetConnected(context: Context): Boolean {
        // The list is mutable so the USB headset type can be added only where that constant
        // exists.
        val types = mutableListOf(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        // TYPE_USB_HEADSET exists only from API 26, so older releases check only the two wired
        // types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) types.add(AudioDeviceInfo.TYPE_USB_HEADSET)
        return hasDevice(context, AudioManager.GET_DEVICES_OUTPUTS, types)
    }

    /** A Bluetooth SCO or A2DP device among the outputs. */
    @JvmStatic
    fun isBluetoothHeadsetConnected(context: Context): Boolean =
        hasDevice(
            context, AudioManager.GET_DEVICES_OUTPUTS,
            listOf(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
        )

    /**
     * PHONE_MIC needs a built-in microphone among the inputs, EARPHONE_MIC a headset one (wired,
     * USB or Bluetooth SCO).
     */
    @JvmStatic
    fun isMicAvailable(context: Context, micType: MicType): Boolean {
        // The when covers every MicType without an else, so a new enum value will not compile
        // until it gets a device list here.
        val types = when (micType) {
            MicType.PHONE_MIC -> listOf(AudioDeviceInfo.TYPE_BUILTIN_MIC)
            MicType.EARPHONE_MIC -> {
                // TYPE_USB_DEVICE and TYPE_USB_ACCESSORY are not headset-only types, so any USB
                // input device counts as an earphone mic.
                val headsetMics = mutableListOf(
                    AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                    AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_ACCESSORY
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) headsetMics.add(AudioDeviceInfo.TYPE_USB_HEADSET)
                headsetMics
            }
        }
        // Inputs are searched here, and TYPE_WIRED_HEADPHONES is not in either list, so only
        // devices reported as inputs count as a microphone.
        return hasDevice(context, AudioManager.GET_DEVICES_INPUTS, types)
    }

    /** Id of the first device of the given type, or null when none is listed. */
    @JvmStatic
    fun findDeviceId(devices: Array<AudioDeviceInfo>, type: Int): Int? =
        devices.firstOrNull { it.type == type }?.id

    /** Id of the first device of any of the given types, or null when none is listed. */
    @JvmStatic
    fun findDeviceId(devices: Array<AudioDeviceInfo>, types: List<Int>): Int? =
        devices.firstOrNull { it.type in types }?.id

    /** Readable name of an AudioDeviceInfo type, for logs and the stored device list. */
    @JvmStatic
    fun typeName(type: Int): String = when (type) {
        // Types not listed fall to the else branch, so typeName(99) gives "type 99".
        AudioDeviceInfo.TYPE_BUILTIN_MIC -> "builtin mic"
        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "builtin speaker"
        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "builtin earpiece"
        AudioDeviceInfo.TYPE_WIRED_HEADSET -> "wired headset"
        AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "wired headphones"
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "bluetooth sco"
        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "bluetooth a2dp"
        AudioDeviceInfo.TYPE_USB_DEVICE -> "usb device"
        AudioDeviceInfo.TYPE_USB_ACCESSORY -> "usb accessory"
        AudioDeviceInfo.TYPE_USB_HEADSET -> "usb headset"
        AudioDeviceInfo.TYPE_TELEPHONY -> "telephony"
        else -> "type $type"
    }

    /** An AudioDeviceInfo type as the engine's device tables take it. */
    @JvmStatic
    fun toShortType(type: Int): Short = type.toShort()

    /** Tells the engine which input to record from: its device type and its id. */
    @JvmStatic
    fun applyMicSelection(deviceType: Int, deviceId: Int) {
        // toShortType narrows the type to 16 bits, which leaves any value that fits in a Short
        // unchanged.
        AudioEngine.setMicType(toShortType(deviceType))
        // The id is an AudioDeviceInfo id, for example from findDeviceId; that returns null when
        // no device matches, and the caller must handle it because this parameter takes only an
        // Int.
        AudioEngine.setRecordingDeviceId(deviceId)
    }

    /** Normal audio mode with the loudspeaker off, so the output goes to the connected headset. */
    @JvmStatic
    fun applyDefaultMicRoute(context: Context) {
        val audioManager = audioManager(context)
        // MODE_NORMAL leaves any call or communication mode, and it does so for the whole device,
        // not only for this app.
        audioManager.mode = AudioManager.MODE_NORMAL
        // With the speaker forced off, output falls back to the platform's route for whatever
        // headset is connected.
        audioManager.isSpeakerphoneOn = false
    }

    /**
     * Hands a hearing profile to the engine: the left ear's levels from 125 to 8000 Hz in slots 0
     * to 10, the right ear's in 15 to 25 (the layout of the engine's start parameters).
     */
    @JvmStatic
    fun applyProfile(dallaLin: DallaLin) {
        // Only slots 0 to 10 and 15 to 25 are written, so slots 11 to 14 and 26 to 29 keep the
        // zero that a new ShortArray starts with.
        val params = ShortArray(30)
        // With offset 15 for the right ear, its freq125 goes to params[15] and its freq8000 to
        // params[25].
        for ((offset, ear) in listOf(0 to dallaLin.leftEar, 15 to dallaLin.rightEar)) {
            // The order of this list sets the slot: index 4 is 1000 Hz, so the left ear's 1000 Hz
            // level lands in params[4].
            val levels = intArrayOf(
                ear.freq125, ear.freq250, ear.freq500, ear.freq750, ear.freq1000, ear.freq1500,
                ear.freq2000, ear.freq3000, ear.freq4000, ear.freq6000, ear.freq8000
            )
            // toShort keeps levels from -32768 to 32767 unchanged; anything outside that range
            // wraps.
            levels.forEachIndexed { i, level -> params[offset + i] = level.toShort() }
        }
        // Both ears reach the engine together in this one call.
        AudioEngine.ApplyProfile(params)
    }

    /** A dialog with the title, the message and an OK button that closes it. */
    @JvmStatic
    fun showAlert(context: Context, title: String, message: String) {
        // The Builder needs a Context that has a window, such as an Activity, to show the dialog;
        // the null listener lets the OK button just close it.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
