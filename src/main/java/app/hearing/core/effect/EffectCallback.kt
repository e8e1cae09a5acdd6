/*
 * A plain interface with no default bodies, so each implementer must supply all five callbacks;
 * onRecordingStateChanged passes the new recording state.
 */
package app.hearing.core.effect

/**
 * What the audio effect service reports to the screen that shows its state: the effect started or
 * stopped, the audio device changed, the engine was reset, recording started or stopped.
 */
interface EffectCallback {
    fun onEffectStarted()
    fun onEffectStopped()
    fun onAudioDeviceChanged()
    fun onEngineReset()
    fun onRecordingStateChanged(isRecording: Boolean)
}
