/*
 * Sets up the process at launch: it registers the audio broadcast receiver on the process
 * lifecycle, creates the audio engine, and waits for a disk task to load the audiogram into a
 * shared holder. It then packs that audiogram and many stored preferences into one Short parameter
 * array. The array goes to AudioEngine in one step, and after that the audio API is chosen and
 * handed to the engine. The database, component and preferences accessors ask for their instances
 * on every call, and onCreate reads its settings through them. Each launch also raises a stored
 * open counter by one.
 */
package com.belvelio.hearingaid.main

import kotlin.math.roundToInt
import android.app.Application
import android.content.SharedPreferences
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import app.hearing.model.DallaLin
import app.subscription.ChinaUser
import app.hearing.util.AppExecutors
import app.hearing.util.AppConstants
import app.common.core.util.InitializeAudioEngineTask
import com.belvelio.audiotool.AudioEngine
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase
import com.belvelio.hearingaid.utils.AudioBroadcastReceiver
import app.util.AudioUtils
import kotlin.jvm.internal.Ref
import java.util.concurrent.FutureTask

class MainApp : Application() {

    init {
        // Reading the instance here runs while the Application object is constructed, before
        // onCreate hands work to its disk executor.
        AppExecutors.instance
    }

    fun getAppComponent(): ChinaUser {
        // Returns whatever ChinaUser.getInstance gives for this Application; MainApp keeps no
        // reference of its own.
        return ChinaUser.getInstance(this)
    }

    val database: AdvancedHearingAidDatabase
        get() = AdvancedHearingAidDatabase.getInstance(this)

    val appPreferences: SharedPreferences
        get() = this.getSharedPreferences(getString(R.string.app_mode), MODE_PRIVATE)

    override fun onCreate() {
        super.onCreate()
        val _lifecycleOwner = ProcessLifecycleOwner.get()
        // The receiver observes the lifecycle of the whole process, not of any single activity.
        _lifecycleOwner.lifecycle.addObserver(AudioBroadcastReceiver.getInstance(this))
        // The engine is created before any parameters or audio API are set on it further down.
        AudioEngine.createAudioEngine()
        val _context = applicationContext
        val _preferences = (_context.applicationContext as MainApp).appPreferences
        val _audiogramDatabase = (_context.applicationContext as MainApp).database
        // Indexes up to 49 are written below, so AppConstants.parameterCount must be at least 50.
        // Slots that are never assigned stay 0.
        val _parameters = ShortArray(AppConstants.parameterCount)
        // The task gets the same holder, so it can see and replace the DallaLin that is read
        // below. It runs on the disk executor, and start waits for it before reading the holder.
        val _dallaLinRef = Ref.ObjectRef<DallaLin>()
        _dallaLinRef.element = DallaLin()
        // The task is wrapped as a Runnable with a null result, so get only signals completion and
        // passes on failures.
        val _loadTask = FutureTask(
            InitializeAudioEngineTask(
                "initializeAudioEngine",
                _preferences,
                _context,
                _audiogramDatabase,
                _dallaLinRef
            ), null
        )
        AppExecutors.instance.diskIO.execute(_loadTask)
        // Blocks onCreate until the task has finished; if the task threw, get rethrows it wrapped
        // in an ExecutionException and onCreate stops here.
        _loadTask.get()
        // audiogram bands of both ears; the slots after each ear stay 0
        val _dallaLin = _dallaLinRef.element
        val _leftEar = _dallaLin.leftEar
        // Each band is narrowed with toShort, which does not clamp, so a value outside
        // -32768..32767 wraps instead of saturating.
        _parameters[0] = _leftEar.freq125.toShort()
        _parameters[1] = _leftEar.freq250.toShort()
        _parameters[2] = _leftEar.freq500.toShort()
        _parameters[3] = _leftEar.freq750.toShort()
        _parameters[4] = _leftEar.freq1000.toShort()
        _parameters[5] = _leftEar.freq1500.toShort()
        _parameters[6] = _leftEar.freq2000.toShort()
        _parameters[7] = _leftEar.freq3000.toShort()
        _parameters[8] = _leftEar.freq4000.toShort()
        _parameters[9] = _leftEar.freq6000.toShort()
        _parameters[10] = _leftEar.freq8000.toShort()
        _parameters[11] = 0
        _parameters[12] = 0
        _parameters[13] = 0
        _parameters[14] = 0
        val _rightEar = _dallaLin.rightEar
        _parameters[15] = _rightEar.freq125.toShort()
        _parameters[16] = _rightEar.freq250.toShort()
        _parameters[17] = _rightEar.freq500.toShort()
        _parameters[18] = _rightEar.freq750.toShort()
        _parameters[19] = _rightEar.freq1000.toShort()
        _parameters[20] = _rightEar.freq1500.toShort()
        _parameters[21] = _rightEar.freq2000.toShort()
        _parameters[22] = _rightEar.freq3000.toShort()
        _parameters[23] = _rightEar.freq4000.toShort()
        _parameters[24] = _rightEar.freq6000.toShort()
        _parameters[25] = _rightEar.freq8000.toShort()
        _parameters[26] = 0
        _parameters[27] = 0
        _parameters[28] = 0
        _parameters[29] = 0
        // Slot 35 holds the background noise level; a missing key falls back to the AppConstants
        // default, as the boosts below do.
        _parameters[35] = _preferences.getInt(
            _context.getString(R.string.current_background_noise_level),
            AppConstants.defaultBackgroundNoiseLevel
        ).toShort()
        val _leftBoost = _preferences.getInt(
            _context.getString(R.string.current_left_volume_boost),
            AppConstants.defaultBoost
        )
        val _rightBoost = _preferences.getInt(
            _context.getString(R.string.current_right_volume_boost),
            AppConstants.defaultBoost
        )
        // Left boost goes to 36 and right to 37, the same left-first order as the audiogram slots.
        _parameters[36] = _leftBoost.toShort()
        _parameters[37] = _rightBoost.toShort()
        // BASS MID TREBLE
        val _bass = _preferences.getInt(_context.getString(R.string.pBass), 0)
        val _mid = _preferences.getInt(_context.getString(R.string.pMiddle), 0)
        val _treble = _preferences.getInt(_context.getString(R.string.pTreble), 0)
        // The tone controls default to 0 when their keys have never been stored.
        _parameters[38] = _bass.toShort()
        _parameters[39] = _mid.toShort()
        _parameters[40] = _treble.toShort()
        _parameters[41] = 0
        _parameters[42] = 0
        val _audioManager = _context.getSystemService(AUDIO_SERVICE) as AudioManager
        val _deviceVolume: Double
        val _maxVol: Double
        // When a Bluetooth headset is connected, the stored btVolume and the Bluetooth SCO stream maximum are
        // used. Otherwise hardwareVolume and the music stream maximum are used. The default is
        // volumeScale times that stream's maximum, rounded to the nearest int.
        if (AudioUtils.isBluetoothHeadsetConnected(_context)) {
            _deviceVolume = _preferences.getInt(
                _context.getString(R.string.btVolume),
                (
                    AppConstants.volumeScale * _audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO)
                ).roundToInt()
            ).toDouble()
            _maxVol = _audioManager
                .getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO).toDouble()
        } else {
            _deviceVolume = _preferences.getInt(
                _context.getString(R.string.hardwareVolume),
                (
                    AppConstants.volumeScale * _audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                ).roundToInt()
            ).toDouble()
            _maxVol = _audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()
        }
        // CURRENT MODE INDICATION
        val _currentMode = _preferences.getString(
            _context.getString(R.string.current_mode),
            _context.getString(R.string.pNoPremiumMode)
        )
        // Slots 30 to 32 are three on/off flags per mode: indoor 1,0,1, outdoor 1,1,1, tv and
        // no-premium 0,0,0. The mode value is 0 for indoor and no-premium, 1 for outdoor and 2 for
        // tv. A stored mode that matches none of the four strings, or a null result, leaves all of
        // these at 0, just like no-premium.
        var mode: Int = 0
        if (_currentMode == _context.getString(R.string.indoor)) {
            _parameters[30] = 1
            _parameters[31] = 0
            _parameters[32] = 1
            mode = 0
        } else if (_currentMode == _context.getString(R.string.outdoor)) {
            _parameters[30] = 1
            _parameters[31] = 1
            _parameters[32] = 1
            mode = 1
        } else if (_currentMode == _context.getString(R.string.tv)) {
            _parameters[30] = 0
            _parameters[31] = 0
            _parameters[32] = 0
            mode = 2
        } else if (_currentMode == _context.getString(R.string.pNoPremiumMode)) {
            _parameters[30] = 0
            _parameters[31] = 0
            _parameters[32] = 0
            mode = 0
        }
        _parameters[33] = 0
        // Volume as a whole percent of the stream maximum, truncated toward zero. A stored 7 with
        // maximum 15 gives 7 / 15 * 100 = 46.67, stored as 46. With nothing stored, a volumeScale
        // of 0.5 and maximum 15 would give round(7.5) = 8, so 53 here.
        _parameters[43] = (_deviceVolume / _maxVol * 100).toInt().toShort()
        _parameters[44] = mode.toShort()
        // Slot 45 gets the built-in microphone device type as converted by AudioUtils.toShortType.
        _parameters[45] = AudioUtils.toShortType(AudioDeviceInfo.TYPE_BUILTIN_MIC)
        if (_preferences.getBoolean(_context.getString(R.string.pSlowPlay), false)) {
            // Slot 34 is 1 only when the slow-play preference is stored as true.
            _parameters[34] = 1
        } else {
            _parameters[34] = 0
        }
        val _left_fine = _preferences.getInt(_context.getString(R.string.left_fine_tune), 0)
        val _right_fine = _preferences.getInt(_context.getString(R.string.right_fine_tune), 0)
        _parameters[46] = _left_fine.toShort()
        _parameters[47] = _right_fine.toShort()
        _parameters[48] = 0
        _parameters[49] = 0
        // The complete array goes first to AudioEngineInitState and then to
        // setPlayerEngineParameters, so every slot must be filled before these calls.
        AudioEngine.AudioEngineInitState(_parameters)
        AudioEngine.setPlayerEngineParameters(_parameters)
        // 0 selects AAudio, 1 selects OpenSL ES
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            AppConstants.audioApi = 1
        } else {
            if (AudioEngine.isAAudioRecommended()) {
                AppConstants.audioApi = 0
            } else {
                AppConstants.audioApi = 1
                Log.e("setAPISelection", "can't choose opensles or aaudio")
            }
        }
        // The choice is stored in AppConstants.audioApi as well as handed to the engine, and that
        // happens only after the parameters have been set.
        AudioEngine.setAPI(AppConstants.audioApi)
        // The counter defaults to 1, so the first launch reads 1 and stores 2; apply updates
        // memory at once and writes to disk in the background.
        val _opens = appPreferences.getInt(getString(R.string.pOpenAppCount), 1)
        appPreferences.edit().putInt(getString(R.string.pOpenAppCount), _opens + 1).apply()
    }
}
