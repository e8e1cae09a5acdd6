/*
 * Runs the home screen of a hearing app: a power button that starts or stops AudioEffectService, a
 * mic-selection icon, and tabs that switch the app mode. onViewCreated must run first, because it
 * loads prefs, registers a Settings.System observer and wires the listeners that later call into
 * this fragment's methods. startAudioEngine first checks for headphones and a working microphone,
 * then picks a mic and starts the service. The service reports back through EffectCallback, which
 * this fragment holds in AudioEffectService.effectCallback only while resumed or after it starts
 * the service. applyAppMode and selectMic push settings to AudioEngine and write them to the
 * preferences so that the next view restores them.
 */
package app.dallalin

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.audio.tuning.StereoVolumeRampTask
import app.audio.tuning.VolumeFragment
import app.audio.tuning.VolumeRampTask
import app.hearing.util.AppConstants
import app.hearing.util.AudioDemoPlayer
import app.hearing.common.MicType
import app.hearing.core.effect.EffectCallback
import app.util.AudioUtils
import app.util.FloatHolder
import com.belvelio.audiotool.AudioEngine
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.services.AudioEffectService
import com.belvelio.hearingaid.ui.activities.MainActivity
import com.belvelio.hearingaid.ui.activities.ModeDemoActivity
import com.google.android.material.tabs.TabLayout
import com.jaygoo.widget.VerticalRangeSeekBar
import me.grantland.widget.AutofitTextView
import java.io.IOException

/**
 * This fragment receives service events only while it sits in the single
 * AudioEffectService.effectCallback slot; onPause empties that slot, and onResume or
 * startAudioEngine fill it again.
 */
class HomeFragment : Fragment(), EffectCallback {
    @JvmField val logTag = "HomeFragment"
    /**
     * Holds the last state passed to setPowerButtonState, so it tracks what the power button
     * shows.
     */
    private var recording: Boolean = false
    /**
     * This stays null until onViewCreated. Every prefs!! below assumes the view has been created,
     * so applyAppMode, applyMicChoice, onEngineReset or startAudioEngine called earlier would
     * throw.
     */
    private var prefs: SharedPreferences? = null
    /**
     * A new observer is made for each view. It is registered on Settings.System in onViewCreated
     * and unregistered in onDestroy.
     */
    private var settingsObserver: VolumeObserver? = null
    /**
     * The current mic choice. onViewCreated loads it from prefs on API 28 and later, and selectMic
     * and onAudioDeviceChanged change it.
     */
    @JvmField var micSelection = MicType.PHONE_MIC

    override fun onDestroy() {
        super.onDestroy()
        // The !! needs onViewCreated to have run, since that is the only place the observer is
        // assigned.
        requireContext().contentResolver.unregisterContentObserver(settingsObserver!!)

        // Close db and delete variable: Close will close it properly. Delete variable will make sure
        // a fresh new one is re-created next time
        val app = requireActivity().application as MainApp
        if (app.database.isOpen) {
            app.database.close()
        }
        AdvancedHearingAidDatabase.instance = null // delete the single, shared instance.
    }

    /**
     * Takes the callback slot only if the service is running and the slot is empty, so a callback
     * set elsewhere is not replaced.
     */
    override fun onResume() {
        super.onResume()
        if(AudioEffectService.effectCallback == null && AudioEffectService.isRunning ){
            AudioEffectService.effectCallback = this
        }
        // Updates the button from the service's state, which may have changed while the fragment
        // was paused.
        setPowerButtonState(AudioEffectService.isRunning)
    }
    override fun onPause() {
        super.onPause()
        // Empties the slot so service events don't reach a view that is no longer shown. onResume
        // fills it again.
        AudioEffectService.effectCallback = null
    }

    /**
     * Runs on the UI thread because every step touches views. It marks the engine as running,
     * works out which mic the engine actually uses, disables mic selection and ramps the volume
     * sliders up from zero.
     */
    override fun onAudioDeviceChanged() {
        requireActivity().runOnUiThread{
            setPowerButtonStateOnUi(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val am = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val microphones = am.getDevices(AudioManager.GET_DEVICES_INPUTS)
                val micIds = microphones.map { it.id }
                val micTypes = microphones.map { it.type }
                val oldMicSelection = micSelection
                "micSelectionCallback, old mic= $micSelection"
                // -1 means the engine reports no recording device. In that case micSelection and
                // the icon stay as they are.
                val currentRecordingDeviceId = AudioEngine.getRecordingDeviceId()
                if(currentRecordingDeviceId != -1) {
                    // pair each device id with its type to find the one the engine records from
                    for (device in micIds.zip(micTypes)) {
                        // Example: input ids [3, 7] with types [BUILTIN_MIC, WIRED_HEADSET] and an
                        // engine device id of 7 gives EARPHONE_MIC. Any type other than the
                        // built-in mic counts as an earphone mic.
                        if (currentRecordingDeviceId == device.first) {
                            micSelection =
                                if (device.second == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                                    MicType.PHONE_MIC
                                } else {
                                    MicType.EARPHONE_MIC
                                }
                        }
                    }
                    // The icon is redrawn only when the detected mic differs from the one selected
                    // before.
                    if(oldMicSelection != micSelection) {
                        "MicSelectionCallback: change micSelection from $oldMicSelection to $micSelection"
                        when (micSelection) {
                            MicType.PHONE_MIC -> {
                                // toggle to phone mic
                                requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                                    .setImageResource(R.drawable.ic_baseline_mic_50)
                            }
                            MicType.EARPHONE_MIC -> {
                                // toggle to earphone mic
                                requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                                    .setImageResource(R.drawable.ic_baseline_headset_mic_50)
                            }
                            else -> {}
                        }
                    } else {
                        "MicSelectionCallback: no change, current mic is $micSelection"
                    }
                }
            }
            // Greys out the icon and disables it while the engine runs; onEngineReset enables it
            // again.
            updateMicIcon(false) // disable mic selection during running.

            // This is null when the fragment tagged f0 is absent, and then both the hiding and the
            // ramp are skipped.
            val volumeTab = childFragmentManager.findFragmentByTag("f0") as VolumeFragment?
            if (AudioUtils.isBluetoothHeadsetConnected(requireContext())) {
                if (null != volumeTab) {
                    volumeTab.setControlsVisible(false)
                }
            }
            if (null != volumeTab) {
                // ramp the volume up from 0
                if (volumeTab.balanceMode == 0) {
                    // The current level is read before the slider is zeroed. The task gets that
                    // level together with the zeroed holder, and 50 as its last argument.
                    val fromL = volumeTab.requireView().findViewById<VerticalRangeSeekBar>(R.id.volumeSeekBar).leftSeekBar.progress
                    // FloatHolder is a mutable holder, so the task receives a shared value
                    // instead of a copy of a float.
                    val change = FloatHolder()
                    change.value = 0f
                    volumeTab.requireView().findViewById<VerticalRangeSeekBar>(R.id.volumeSeekBar).setProgress(change.value)
                    val vr = VolumeRampTask(volumeTab, fromL, change, 50)
                    // Stores the task in pendingTask before posting it to the tab's handler, so
                    // the tab keeps a reference to the task it is running.
                    volumeTab.pendingTask = vr
                    volumeTab.handler.post(volumeTab.pendingTask!!)
                } else{
                    // Each stereo slider reads its level from its leftSeekBar, the same way as the
                    // single-slider case.
                    val fromL = volumeTab.requireView().findViewById<VerticalRangeSeekBar>(R.id.volumeSeekBarLeft).leftSeekBar.progress
                    val fromR = volumeTab.requireView().findViewById<VerticalRangeSeekBar>(R.id.volumeSeekBarRight).leftSeekBar.progress
                    val changeL = FloatHolder()
                    changeL.value = 0f
                    val changeR = FloatHolder()
                    changeR.value = 0f
                    volumeTab.requireView().findViewById<VerticalRangeSeekBar>(R.id.volumeSeekBarLeft).setProgress(changeL.value)
                    volumeTab.requireView().findViewById<VerticalRangeSeekBar>(R.id.volumeSeekBarRight).setProgress(changeR.value)
                    val vrLR = StereoVolumeRampTask(volumeTab, fromL, fromR, changeL, changeR, 50)
                    volumeTab.pendingTask = vrLR
                    volumeTab.handler.post(volumeTab.pendingTask!!)
                }
            }
        }
    }

    override fun onEngineReset() {
        // Stores the engine's debug text before the activity check, so it is saved even when the
        // fragment is detached. This still needs prefs to be set.
        prefs!!.edit().putString(getString(R.string.audioEngineDebugInfo), AudioEngine.getDebugInfo()).apply()
        // The UI reset is skipped when the fragment is detached, because the requireView calls
        // below would throw.
        if (activity != null) {
            setPowerButtonState(false)
            updateMicIcon(true)

            (childFragmentManager.findFragmentByTag("f0") as VolumeFragment?)?.setControlsVisible(true)
        }
    }

    /**
     * Handles three cases. Below API 28 the icon is always greyed and tapping it shows a toast,
     * whatever enableMicSelect is. Otherwise the flag chooses between enabled with colorMain and
     * disabled with grey.
     */
    fun updateMicIcon(enableMicSelect: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // disable mic selection: requires android 9, API 28 and later
            requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                .setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.grey_disabled
                    ), PorterDuff.Mode.MULTIPLY
                )
            // Replaces any click listener the icon had before, including the one onViewCreated
            // set.
            requireView().findViewById<ImageView>(R.id.micSelectionIcon).setOnClickListener {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.micSelectionAndroidVersionTooLow),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else if (enableMicSelect) {
            requireView().findViewById<ImageView>(R.id.micSelectionIcon).isEnabled = true
            requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                .setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorMain
                    ), PorterDuff.Mode.MULTIPLY
                )
        } else {
            requireView().findViewById<ImageView>(R.id.micSelectionIcon).isEnabled = false
            requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                .setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.grey_disabled
                    ), PorterDuff.Mode.MULTIPLY
                )
        }
    }

        /**
         * true shows the stop label on a red background, and false shows the start label on a
         * green one. Because it uses requireView, it needs an attached view and must be called on
         * the main thread.
         */
        fun setPowerButtonState(recordingState: Boolean) {
            recording = recordingState
            if (recordingState) {
                requireView().findViewById<TextView>(R.id.powerBtn).text =
                    getString(R.string.stopPowerBtn)
                requireView().findViewById<TextView>(R.id.powerBtn)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorUnSelectedText
                        )
                    )
                requireView().findViewById<TextView>(R.id.powerBtn)
                    .setBackgroundResource(R.drawable.recording_button_shape_red_stop)
            } else {
                requireView().findViewById<TextView>(R.id.powerBtn).text =
                    getString(R.string.startPowerBtn)
                requireView().findViewById<TextView>(R.id.powerBtn)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.powerBtnGreen
                        )
                    )
                requireView().findViewById<TextView>(R.id.powerBtn)
                    .setBackgroundResource(R.drawable.recording_button_shape_green)
            }
        }

    /**
     * Calls setPowerButtonState directly on the caller's thread. onAudioDeviceChanged calls it
     * from inside runOnUiThread.
     */
    fun setPowerButtonStateOnUi(recordingState: Boolean) {
            setPowerButtonState(recordingState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Preferences come from the private file named by the app_mode string. Every later prefs!!
        // depends on this assignment.
        prefs =
            requireActivity().getSharedPreferences(getString(R.string.app_mode), Context.MODE_PRIVATE)

        /************************ AudioEngine Controls ****************************/

        val handler = Handler(Looper.getMainLooper())
        // The main-looper handler makes the observer's onChange run on the UI thread. The one of
        // an earlier view of this fragment is unregistered first.
        settingsObserver?.let { requireContext().contentResolver.unregisterContentObserver(it) }
        // The observer is built with this context and the main-looper handler created above.
        settingsObserver = VolumeObserver(requireContext(), handler)

        // This launcher must be registered before the fragment is started. Its callback starts
        // the engine only when the permission is granted.
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission(), MicPermissionResultCallback(this))

        // A tap goes through RecordPermissionClickListener, which gets the launcher so it can ask
        // for the record-audio permission.
        requireView().findViewById<TextView>(R.id.powerBtn)
            .setOnClickListener( RecordPermissionClickListener(this, requestPermissionLauncher))

        // notifyForDescendants is true, so a change to any Settings.System entry, volume included,
        // reaches the observer. The last registration is undone in onDestroy.
        requireContext().contentResolver.registerContentObserver (
            Settings.System.CONTENT_URI, true, settingsObserver!!)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // disable on pre-28 Android versions: requires android 9, API 28 and later
            requireView().findViewById<ImageView>(R.id.micSelectionIcon).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_disabled
                ), PorterDuff.Mode.MULTIPLY
            )
            // Below API 28 the icon's listener is a MicSelectListener created with 0. The branch
            // below uses 1 for newer versions.
            requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                .setOnClickListener( MicSelectListener(0, this))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Defaults to the phone mic when nothing is stored. The stored string must be a key of
            // MicType.byValue, or the !! throws.
            val micString = prefs!!.getString(getString(R.string.micSelection), MicType.PHONE_MIC.prefValue)
            micSelection = MicType.byValue[micString]!!
            // Applies the stored choice again. If the earphone mic is missing, selectMic falls
            // back to the phone mic.
            selectMic(micSelection)


            requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                .setOnClickListener(
                    MicSelectListener(
                        1,
                        this
                    )
                )
        }

        /*******************************************************************************/
        // Change TabLayout through ViewPager2
        // this disables swiping between the fragments
        requireView().findViewById<ViewPager2>(R.id.homeViewPager).isUserInputEnabled = false
        requireView().findViewById<ViewPager2>(R.id.homeViewPager).adapter = TestPagerAdapter(this, this)
        // Defaults to indoor when no mode is stored yet.
        val curModeStr: String = prefs!!.getString(getString(R.string.current_mode), getString(
            R.string.indoor
        ))!!
        // Runs before the tab is selected, so the engine and the stored mode are set even though
        // no tab listener fires for this first selection.
        applyAppMode(curModeStr)
        var pos = 0
        // Example: outdoor gives position 1. pNoPremiumMode, or any other string, leaves position
        // 0, which selects the indoor tab while the engine keeps the settings applyAppMode chose.
        when (curModeStr) {
            getString(R.string.indoor)  -> pos = 0
            getString(R.string.outdoor) -> pos = 1
            getString(R.string.tv)      -> pos = 2
        }

        // The tab is selected before the listener is added, so TabSelectedListener does not fire
        // for the restored tab.
        requireView().findViewById<TabLayout>(R.id.homeTabs).getTabAt(pos)?.select()
        requireView().findViewById<TabLayout>(R.id.homeTabs).addOnTabSelectedListener(TabSelectedListener(this))

        // On first launch the flag is cleared before the tutorial is shown, so the tutorial
        // appears automatically only once. The help button shows it again on request.
        if (prefs!!.getBoolean(getString(R.string.firstTimeOpenApp), true)) {
            prefs!!.edit().putBoolean(getString(R.string.firstTimeOpenApp), false).apply()
            (activity as MainActivity).showTutorialOverlays()
        }
        requireView().findViewById<Button>(R.id.helpBtn).setOnClickListener { _ ->
            (activity as MainActivity).showTutorialOverlays()
        }
        requireView().findViewById<ImageView>(R.id.imvModeInfo).setOnClickListener {
            startActivity(Intent(requireContext(), ModeDemoActivity::class.java))
        }
    }

    fun applyAppMode(curModeStr : String) {
        // Stores the mode before it is matched, so a string that matches no branch is still saved
        // but leaves the engine settings unchanged.
        prefs!!.edit().putString(requireActivity().getString(R.string.current_mode), curModeStr ).apply()
        when {
            // Each mode sets the app mode index, noise reduction and its level, extra comfort and
            // wind noise reduction. The same level is written as the background noise level:
            // indoor 0/50/on/off, outdoor 1/100/on/on, tv 2/0 with everything off.
            curModeStr == getString(R.string.indoor) -> {
                AudioEngine.setCurrentAppMode(0)
                AudioEngine.setNR(true, 50)
                AudioEngine.setExtraComfort(true)
                AudioEngine.setWindNR(false)
                prefs!!.edit().putInt(requireContext().getString(R.string.current_background_noise_level), 50).apply()
            }
            curModeStr == getString(R.string.outdoor) -> {
                AudioEngine.setCurrentAppMode(1)
                AudioEngine.setNR(true, 100)
                AudioEngine.setExtraComfort(true)
                AudioEngine.setWindNR(true)
                prefs!!.edit().putInt(requireContext().getString(R.string.current_background_noise_level), 100).apply()
            }
            curModeStr == getString(R.string.tv) -> {
                AudioEngine.setCurrentAppMode(2)
                AudioEngine.setNR(false, 0)
                AudioEngine.setExtraComfort(false)
                AudioEngine.setWindNR(false)
                prefs!!.edit().putInt(requireContext().getString(R.string.current_background_noise_level), 0).apply()
            }
            // pNoPremiumMode uses exactly the tv settings, including app mode index 2.
            curModeStr == getString(R.string.pNoPremiumMode) -> {
                AudioEngine.setCurrentAppMode(2)
                AudioEngine.setNR(false, 0)
                AudioEngine.setExtraComfort(false)
                AudioEngine.setWindNR(false)
                prefs!!.edit().putInt(requireContext().getString(R.string.current_background_noise_level), 0).apply()
            }
        }
    }
    /**
     * Returns false only when the earphone mic was requested but is unavailable, after falling
     * back to the phone mic. If the phone mic is unavailable, nothing changes and the method still
     * returns true.
     */
    fun selectMic(newMicSelection: MicType) : Boolean{
        when (newMicSelection) {
            MicType.PHONE_MIC -> {
                if (AudioUtils.isMicAvailable(requireContext(), MicType.PHONE_MIC)) {
                    // toggle to phone mic
                    micSelection = MicType.PHONE_MIC
                    requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                        .setImageResource(R.drawable.ic_baseline_mic_50)
                    requireView().findViewById<AutofitTextView>(R.id.selectMic).text =
                        getText(R.string.selectPhoneMic)
                    applyMicChoice(MicType.PHONE_MIC)
                }
            }
            MicType.EARPHONE_MIC -> {

                if (AudioUtils.isMicAvailable(requireContext(), MicType.EARPHONE_MIC)) {
                    // toggle to earphone mic
                    micSelection = MicType.EARPHONE_MIC
                    requireView().findViewById<ImageView>(R.id.micSelectionIcon)
                        .setImageResource(R.drawable.ic_baseline_headset_mic_50)
                    requireView().findViewById<AutofitTextView>(R.id.selectMic).text =
                        getText(R.string.selectEarphoneMic)
                    applyMicChoice(MicType.EARPHONE_MIC)
                } else {
                    // The fallback goes into the PHONE_MIC branch, which never recurses again, so
                    // the recursion is at most one level deep.
                    selectMic(MicType.PHONE_MIC)
                    return false
                }
            }
            else -> {}
        }
        return true
    }

    /**
     * Hands the chosen mic to the engine, its device found in the order that startAudioEngine
     * uses below API 28, and stores the choice as its prefValue.
     */
    private fun applyMicChoice(micType: MicType) {
        val am = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val microphones = am.getDevices(AudioManager.GET_DEVICES_INPUTS)
        // Earphone types are tried in this order. The SCO entry becomes null through takeIf when
        // scoEnabled is false, and listOfNotNull then drops it.
        val types = if (micType == MicType.PHONE_MIC) listOf(AudioDeviceInfo.TYPE_BUILTIN_MIC) else listOfNotNull(
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_ACCESSORY, AudioDeviceInfo.TYPE_USB_DEVICE,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO.takeIf { AppConstants.scoEnabled }, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
        // Picks the first type in list order that has a device, and the first device of that type.
        // Example: a wired headset and a Bluetooth A2DP device give the wired headset.
        val device = types.firstNotNullOfOrNull { type -> microphones.firstOrNull { it.type == type } }
        // With no matching device the engine is not told, but the choice is still stored in prefs
        // below.
        if (device != null) AudioUtils.applyMicSelection(device.type, device.id)
        prefs!!.edit().putString(getString(R.string.micSelection), micType.prefValue).apply()
    }

    /**
     * Recording-state events are ignored here; the button follows onEffectStarted and
     * onEffectStopped instead.
     */
    override fun onRecordingStateChanged(isRecording: Boolean) {}

    override fun onEffectStarted() = setPowerButtonStateOnUi(true)

    override fun onEffectStopped() = setPowerButtonStateOnUi(false)

    /**
     * Works as a toggle. If the service is running, it is stopped and no checks are made.
     * Otherwise headphones and the microphone are checked, and an empty dialogTitle means the
     * service may start.
     */
    fun startAudioEngine() {

        var dialogTitle = ""
        var dialogMsg = ""
        if (!AudioEffectService.isRunning) {

            // If no headphones or no working microphone are detected, do not start the audio engine
            // and notify the user instead
            val usesBluetoothSco = if (AudioUtils.isBluetoothHeadsetConnected(requireContext())) {
                // no cable -> connected bt device must be sco
                !AudioUtils.isWiredHeadsetConnected(requireContext()) && AppConstants.scoEnabled
            } else {
                false
            }
            prefs!!.edit().putString(getString(R.string.usesBluetoothSCO), usesBluetoothSco.toString()).apply()

            // Without a wired or Bluetooth headset the engine does not start, and the alert below
            // is shown instead.
            if (!(AudioUtils.isWiredHeadsetConnected(requireContext()) || AudioUtils.isBluetoothHeadsetConnected(requireContext()))) {
                dialogTitle = getString(R.string.errorConnectHeadphonesTitle)
                dialogMsg = getString(R.string.errorConnectHeadphonesMsg)
            }
            else {
                // try the sample rates in turn until a recorder initializes
                val frequenciesToTry = intArrayOf(44100, 22050, 16000, 11025, 8000)
                var audioRecorder: AudioRecord? = null
                for (sampleRate in frequenciesToTry) {

                    // getMinBufferSize returns a negative error code when the device does not
                    // support these parameters, and such rates are skipped.
                    val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                    if (minBufferSize > 0) {
                        // The recorder from the previous rate is released before a new one is
                        // made, so at most one is held at a time.
                        audioRecorder?.release()
                        audioRecorder = AudioRecord(
                                MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT,
                                minBufferSize * 2)
                        if (audioRecorder.state == AudioRecord.STATE_INITIALIZED) {
                            break
                        }
                    }
                }

                // the mic counts as available if the recorder is stopped and can start recording;
                // one that no sample rate initialized cannot start, so the mic is unavailable
                val success = if (audioRecorder != null) {
                    try {
                        // The mic counts as available only if the recorder was stopped before the
                        // test and reaches RECORDING after startRecording.
                        var available = audioRecorder.recordingState == AudioRecord.RECORDSTATE_STOPPED
                        audioRecorder.startRecording()
                        if (audioRecorder.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                            audioRecorder.stop()
                            available = false
                        }
                        audioRecorder.stop()
                        available
                    } catch (e: IllegalStateException) {
                        false
                    } finally {
                        audioRecorder.release()
                    }
                } else {
                    Log.e("AudioUtils: validateMicAvailability", "recorder is null!!!!")
                    true
                }
                if (success) {
                    dialogTitle = ""
                    dialogMsg = ""
                } else {
                    dialogTitle = getString(R.string.errorMicUnavailableTitle)
                    dialogMsg = getString(R.string.errorMicUnavailableMsg)
                }
            }
        }

        // Start or Stop AudioEffectService
        if (dialogTitle == "") {
            // Stop AudioEffectService if it is running
            if (AudioEffectService.isRunning) {
                // Stops the service that is running. The checks above were skipped because that
                // block only runs when the service is not running.
                AudioEffectService.stop(requireContext())
            } else {
                if (AudioEffectService.effectCallback == null) {
                    AudioEffectService.effectCallback = this
                }

                val mediaPlayer = AudioDemoPlayer.mediaPlayer
                // A playing demo track is stopped and reset before the service starts. Any
                // exception is caught and ignored.
                if (mediaPlayer!=null && mediaPlayer.isPlaying){
                    try {
                        if (mediaPlayer!!.isPlaying()){
                            mediaPlayer!!.stop()
                            mediaPlayer!!.reset()
                        }
                    } catch (e: Exception) {
                        e.message
                    }
                }
                // Start AudioEffectService (and start recording audio)
                val usingBT = AudioUtils.isBluetoothHeadsetConnected(requireContext())
                // A stored volumeBalance of 1 is read as split_screen.
                val split_screen = prefs!!.getInt(getString(R.string.volumeBalance), 0) == 1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    // On API 28 and later, an earphone mic over Bluetooth with split_screen and
                    // scoEnabled is switched to the phone mic before the start.
                    if (micSelection == MicType.EARPHONE_MIC && usingBT && split_screen && AppConstants.scoEnabled){
                        selectMic(MicType.PHONE_MIC)
                    }
                }
                // Below API 28 there is no mic-selection UI, so a default mic is chosen here from
                // the input devices.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    // pick a default mic for the audio engine from the available input devices
                    val ctx = requireContext()
                    val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                    try {
                        val microphones = am.getDevices(AudioManager.GET_DEVICES_INPUTS)
                        val outIds = microphones.map { it.id }
                        val outTypes = microphones.map { it.type }
                        val outNames = microphones.map { "${it.productName} ${AudioUtils.typeName(it.type)}" }

                        "default mic AudioManager microphones ids: $outIds"
                        "default mic AudioManager microphones types: $outTypes"
                        "default mic AudioManager microphones names: $outNames"

                        // Device ids and types are narrowed to shorts for the engine's mic table,
                        // with the count of devices as the third argument.
                        val microphonesIds = outIds.map { it.toShort() }.toShortArray()
                        val microphonesTypes = outTypes.map { AudioUtils.toShortType(it) }.toShortArray()
                        val microphonesCount = outIds.size.toShort()

                        AudioEngine.setMicInfoTable(microphonesIds, microphonesTypes, microphonesCount)

                        val inputBuiltinWithMicId = AudioUtils.findDeviceId(microphones, AudioDeviceInfo.TYPE_BUILTIN_MIC)
                        val inputWiredWithMicId = AudioUtils.findDeviceId(microphones, AudioDeviceInfo.TYPE_WIRED_HEADSET)
                        val inputWiredWithoutMicId = AudioUtils.findDeviceId(microphones, AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
                        val inputBTSCOId = AudioUtils.findDeviceId(microphones, AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                        val bluetoothA2DPId = AudioUtils.findDeviceId(microphones, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                        // TYPE_USB_HEADSET exists from API 26, so it is only searched for there.
                        val inputUSBId = AudioUtils.findDeviceId(microphones, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            listOf(
                                    AudioDeviceInfo.TYPE_USB_HEADSET,
                                    AudioDeviceInfo.TYPE_USB_ACCESSORY,
                                    AudioDeviceInfo.TYPE_USB_DEVICE
                            )
                        } else listOf(
                                AudioDeviceInfo.TYPE_USB_ACCESSORY,
                                AudioDeviceInfo.TYPE_USB_DEVICE
                        ))

                        var micType = MicType.PHONE_MIC
                        var micId = 0
                        var selectedDevice = AudioDeviceInfo.TYPE_BUILTIN_MIC
                        // The priority order is built-in mic, wired headphones, wired headset,
                        // USB, SCO (only when enabled), then A2DP. Example: a phone with a wired
                        // headset still gets the built-in mic, because that branch comes first.
                        when {
                            inputBuiltinWithMicId != null -> {
                                "default mic selected: inputBuiltinWithMicId $inputBuiltinWithMicId"
                                micId = inputBuiltinWithMicId.toInt()
                                micType = MicType.PHONE_MIC
                                selectedDevice = AudioDeviceInfo.TYPE_BUILTIN_MIC
                            }
                            inputWiredWithoutMicId != null -> {
                                "selected inputWiredWithoutMicId $inputWiredWithoutMicId"
                                micId = inputWiredWithoutMicId.toInt()
                                micType = MicType.EARPHONE_MIC
                                selectedDevice = AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                            }
                            inputWiredWithMicId != null -> {
                                "default mic selected: inputWiredWithMicId $inputWiredWithMicId"
                                micId = inputWiredWithMicId
                                micType = MicType.EARPHONE_MIC
                                selectedDevice = AudioDeviceInfo.TYPE_WIRED_HEADSET
                            }
                            inputUSBId != null -> {
                                "default mic selected: inputUSBId $inputUSBId"
                                micId = inputUSBId
                                micType = MicType.EARPHONE_MIC
                                // Whichever USB type matched, the engine is told TYPE_USB_DEVICE.
                                selectedDevice = AudioDeviceInfo.TYPE_USB_DEVICE
                            }
                            (inputBTSCOId != null && AppConstants.scoEnabled) -> {
                                "default mic selected: inputBTSCOId $inputBTSCOId"
                                micId = inputBTSCOId.toInt()
                                micType = MicType.EARPHONE_MIC
                                selectedDevice = AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                            }
                            bluetoothA2DPId != null -> {
                                "default mic selected: bluetoothA2DPId $bluetoothA2DPId"
                                micId = bluetoothA2DPId.toInt()
                                micType = MicType.EARPHONE_MIC
                                selectedDevice = AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                            }
                            else -> {
                                Log.w(logTag,"default mic unselected.")
                                micId = 0
                                micType = MicType.PHONE_MIC
                                selectedDevice = 0
                            }
                        }
                        AudioUtils.applyMicSelection(selectedDevice, micId)
                        val app = ctx.applicationContext
                        val preferences = (app as MainApp).appPreferences
                        val editor = preferences.edit()
                        // The chosen id and the full device lists are saved as debug text in
                        // MainApp's appPreferences, not in prefs.
                        editor.putString(ctx.getString(R.string.inputInfo),
                            "ID: $micId ids: $outIds types: $outTypes names: $outNames "); editor.apply()

                        AudioUtils.applyDefaultMicRoute(ctx)
                        // This branch stores the choice in appPreferences, while applyMicChoice
                        // stores it in prefs.
                        preferences.edit().putString(ctx.getString(R.string.micSelection),micType.prefValue).apply()
                    } catch (ioException: IOException) {
                        Log.e("default mic: AudioManager", "Exception $ioException")
                    }
                }
                // The service is started after the mic setup above, on every API level.
                AudioEffectService.start(requireContext())



                // Shows the start-talking hint only on the first successful start, then sets the
                // flag.
                if (!prefs!!.getBoolean(getString(R.string.showStartTalkingMsgOnceAtInstallation), false)) {
                    Toast.makeText(context, getString(R.string.StartTalkingNow), Toast.LENGTH_LONG).show()
                    prefs!!.edit().putBoolean(getString(R.string.showStartTalkingMsgOnceAtInstallation), true).apply()
                }
            }
        } else {
            // A failed check only shows the alert, and the service stays stopped.
            AudioUtils.showAlert(requireContext(), dialogTitle, dialogMsg)
        }
    }

}
