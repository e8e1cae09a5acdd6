/*
 * Declares the Java side of a native audio library. Every method here is a static native call,
 * implemented in the library that the static block loads, so the class keeps no Java state. Most
 * setters hand back a boolean from the native side. Mic tables, profiles and player parameters are
 * passed across as short arrays.
 */
package com.belvelio.audiotool;

import java.util.HashMap;

public class AudioEngine {

    // JNI methods
    public static native boolean createAudioEngine();
    /**
     * The native side gets the two arrays together with an explicit short length.
     */
    public static native boolean setMicInfoTable(short[] mapping, short[] gains_, short length);
    public static native boolean setAPI(int api);
    public static native boolean setBoostVol(short appType, short level);
    public static native boolean setEffectOn(boolean onMode);
    public static native boolean setNR(boolean onMode, short level);
    public static native boolean setExtraComfort(boolean onMode);
    public static native boolean setFineTuneLevel(short appType, short fineTuneLevel);
    public static native boolean setCurrentAppMode(short appType);
    public static native boolean setHwVolStatus(short mode);
    public static native boolean AudioEngineInitState(short[] parameters2);
    public static native boolean ApplyProfile(short[] params);
    public static native boolean setPlayerEngineParameters(short[] vprams);
    public static native boolean setMicType(short type);
    public static native boolean isMMapSupported();
    public static native boolean isAAudioRecommended();
    public static native int getRecordingDeviceId();
    public static native void setRecordingDeviceId(int deviceId);
    public static native void setPerformanceMode(int coreCount);

    public static native boolean setWindNR(boolean mode);

    public static native String getAppVersionNum();

    public static native String getAppBuildNum();

    public static native void setSamplingRate(int samplingRate);
    public static native String getDebugInfo();

    public static native HashMap<String, String> getWechatSecrets();

    static {
        // This runs once, when the class is first initialized, so the library is loaded before any
        // native method can be called. If the library is missing, this throws UnsatisfiedLinkError
        // and the class fails to initialize.
        System.loadLibrary("audioEngine");
    }
}
