package com.belvelio.hearingaid.main

import a.f.a.c.g0.h_2
import android.app.Application
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import app.common.core.model.HearingTest
import app.subscription.ChinaUser
import app.common.core.util.AppExecutors
import app.common.core.util.AudioConfig
import app.common.core.util.InitializeAudioEngineTask
import com.belvelio.audiotool.AudioEngine
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase
import com.belvelio.hearingaid.utils.AudioBroadcastReceiver
import i.w.t
import kotlin.jvm.internal.Ref

/**
 * Each access to database calls AdvancedHearingAidDatabase.getInstance(this). appPreferences is
 * the private preferences file named by the R.string.app_mode resource.
 */
class MainApp : Application() {

    /**
     * Touches the AppExecutors instance when the Application object is constructed, before
     * onCreate runs.
     */
    init {
        AppExecutors.getInstance()
    }

    fun getAppComponent(): ChinaUser {
        return ChinaUser.store(this)
    }

    val database: AdvancedHearingAidDatabase
        get() = AdvancedHearingAidDatabase.getInstance(this)

    val appPreferences: SharedPreferences
        get() = this.getSharedPreferences(getString(R.string.app_mode), MODE_PRIVATE)

    override fun onCreate() {
        super.onCreate()
        val _lifecycleOwner = ProcessLifecycleOwner.get()
        // The audio receiver observes the whole process lifecycle. It is registered before the
        // native engine is created.
        _lifecycleOwner.lifecycle.addObserver(AudioBroadcastReceiver.getInstance(this))
        AudioEngine.createAudioEngine()
        val _context = applicationContext
        val _preferences = (_context.applicationContext as MainApp).appPreferences
        val _audiogramDatabase = (_context.applicationContext as MainApp).database
        // Indexes up to 49 are written below, so AudioConfig.parameterCount must be at least 50.
        // Slots that are never assigned stay 0.
        val _parameters = ShortArray(AudioConfig.parameterCount)
        // The task gets the same holder, so it can see and replace the HearingTest that is read
        // below.
        val _dallaLinRef = Ref.ObjectRef<HearingTest>()
        _dallaLinRef.element = HearingTest()
        AppExecutors.getInstance().executor.execute(
            InitializeAudioEngineTask(
                "initializeAudioEngine",
                _preferences,
                _context,
                _audiogramDatabase,
                _dallaLinRef
            )
        )
        // audiogram bands of both ears; the slots after each ear stay 0
        val _dallaLin = _dallaLinRef.element
        val _leftEar = _dallaLin.leftEar
        // toShort keeps only the low 16 bits. A value outside -32768..32767 wraps around instead
        // of being clamped.
        _parameters[0] = _leftEar.band1.toShort()
        _parameters[1] = _leftEar.band2.toShort()
        _parameters[2] = _leftEar.band3.toShort()
        _parameters[3] = _leftEar.band4.toShort()
        _parameters[4] = _leftEar.band5.toShort()
        _parameters[5] = _leftEar.band6.toShort()
        _parameters[6] = _leftEar.band7.toShort()
        _parameters[7] = _leftEar.band8.toShort()
        _parameters[8] = _leftEar.band9.toShort()
        _parameters[9] = _leftEar.band10.toShort()
        _parameters[10] = _leftEar.band11.toShort()
        _parameters[11] = 0
        _parameters[12] = 0
        _parameters[13] = 0
        _parameters[14] = 0
        val _rightEar = _dallaLin.rightEar
        _parameters[15] = _rightEar.band1.toShort()
        _parameters[16] = _rightEar.band2.toShort()
        _parameters[17] = _rightEar.band3.toShort()
        _parameters[18] = _rightEar.band4.toShort()
        _parameters[19] = _rightEar.band5.toShort()
        _parameters[20] = _rightEar.band6.toShort()
        _parameters[21] = _rightEar.band7.toShort()
        _parameters[22] = _rightEar.band8.toShort()
        _parameters[23] = _rightEar.band9.toShort()
        _parameters[24] = _rightEar.band10.toShort()
        _parameters[25] = _rightEar.band11.toShort()
        _parameters[26] = 0
        _parameters[27] = 0
        _parameters[28] = 0
        _parameters[29] = 0
        // Slot 35 is the background noise level, 36 and 37 are the left and right volume boosts,
        // and 38 to 40 are bass, mid and treble.
        _parameters[35] = _preferences.getInt(
            _context.getString(R.string.current_background_noise_level),
            AudioConfig.defaultBackgroundNoiseLevel
        ).toShort()
        val _leftBoost = _preferences.getInt(
            _context.getString(R.string.current_left_volume_boost),
            AudioConfig.defaultVolumeBoost
        )
        val _rightBoost = _preferences.getInt(
            _context.getString(R.string.current_right_volume_boost),
            AudioConfig.defaultVolumeBoost
        )
        _parameters[36] = _leftBoost.toShort()
        _parameters[37] = _rightBoost.toShort()
        // BASS MID TREBLE
        val _bass = _preferences.getInt(_context.getString(R.string.pBass), 0)
        val _mid = _preferences.getInt(_context.getString(R.string.pMiddle), 0)
        val _treble = _preferences.getInt(_context.getString(R.string.pTreble), 0)
        _parameters[38] = _bass.toShort()
        _parameters[39] = _mid.toShort()
        _parameters[40] = _treble.toShort()
        _parameters[41] = 0
        _parameters[42] = 0
        val _audioManager = _context.getSystemService(AUDIO_SERVICE) as AudioManager
        val _deviceVolume: Double
        val _maxVol: Double
        // When t.b(_context) is true, the stored btVolume and the Bluetooth SCO stream maximum are
        // used. Otherwise hardwareVolume and the music stream maximum are used. The default is
        // defaultVolumeRatio times that stream's maximum, passed through h_2.a.
        if (t.b(_context)) {
            _deviceVolume = _preferences.getInt(
                _context.getString(R.string.btVolume),
                h_2.a(
                    AudioConfig.defaultVolumeRatio * _audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO)
                )
            ).toDouble()
            _maxVol = _audioManager
                .getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO).toDouble()
        } else {
            _deviceVolume = _preferences.getInt(
                _context.getString(R.string.hardwareVolume),
                h_2.a(
                    AudioConfig.defaultVolumeRatio * _audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                )
            ).toDouble()
            _maxVol = _audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()
        }
        // CURRENT MODE INDICATION
        val _currentMode = _preferences.getString(
            _context.getString(R.string.current_mode),
            _context.getString(R.string.pNoPremiumMode)
        )
        // If the stored mode is null or matches none of the four strings, slots 30 to 32 keep
        // their array default of 0 and mode stays 0.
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
        // Volume as a percentage of the stream maximum, truncated. For example, 7 of 15 gives
        // 46.67, which is stored as 46.
        _parameters[43] = (_deviceVolume / _maxVol * 100).toInt().toShort()
        _parameters[44] = mode.toShort()
        _parameters[45] = t.a(15)
        if (_preferences.getBoolean(_context.getString(R.string.pSlowPlay), false)) {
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
        // Both calls receive the same filled array, so every slot must be set before this point.
        AudioEngine.AudioEngineInitState(_parameters)
        AudioEngine.setPlayerEngineParameters(_parameters)
        // 0 selects AAudio, 1 selects OpenSL ES
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            AudioConfig.audioApi = 1
        } else {
            if (AudioEngine.isAAudioRecommended()) {
                AudioConfig.audioApi = 0
            } else {
                AudioConfig.audioApi = 1
                Log.e("setAPISelection", "can't choose opensles or aaudio")
            }
        }
        AudioEngine.setAPI(AudioConfig.audioApi)
        // The default is 1, so the first launch stores 2. The count grows by one each time the
        // process is created.
        val _opens = appPreferences.getInt(getString(R.string.pOpenAppCount), 1)
        appPreferences.edit().putInt(getString(R.string.pOpenAppCount), _opens + 1).apply()
    }
}
