/*
 * A process-wide singleton whose var fields are shared mutable state with no locking, so readers
 * see the last value any screen wrote. The test stores each ear's points through audioConfig,
 * which replaces the lists in leftEarPoints and rightEarPoints. pointFor reads a level back from
 * such a list: pointFor(250, [(125, 40), (250, 45)]) is 45.
 */
package app.hearing.util

import android.content.Context
import app.hearing.audio.IntPair

/**
 * App-wide constants and the shared hearing state: the levels of the profile in use (or of the
 * test just taken) per ear, the audio engine defaults, and the graph axes.
 */
object AppConstants {
    /** Highest hearing level in dB: the bottom row of the graph and the cap of test and input. */
    const val MAX_DB = 100

    /** How many hearing profiles may be kept. */
    const val HEARING_TEST_LIMIT = 10

    const val supportEmail = "support@example.com"

    /** The engine takes this many parameters (slots 0 to 49). */
    const val parameterCount = 50

    /** Default background noise level (0 to 100) until the user stores one. */
    const val defaultBackgroundNoiseLevel = 50

    /** Default volume boost of each channel until the user stores one. */
    const val defaultBoost = 50

    /** Default device volume as a fraction of the stream maximum. */
    const val volumeScale = 0.5

    /** Value of the "audioEffect" extra that starts the effect; 0 stops it. */
    const val audioEffectOn = 1

    /** Bluetooth headsets are used through SCO (their microphone as input). */
    const val scoEnabled = true

    /** Audio API of the engine: 0 AAudio, 1 OpenSL ES. Chosen at start-up. */
    @JvmField
    var audioApi = 1

    /** The eleven test and profile frequencies in Hz; the graph has one column for each. */
    @JvmField
    val frequencies = arrayOf(125, 250, 500, 750, 1000, 1500, 2000, 3000, 4000, 6000, 8000)

    /**
     * Same length and order as frequencies: frequencyLabels[5] is "1.5k", for 1500 Hz.
     */
    @JvmField
    val frequencyLabels = arrayOf("125", "250", "500", "750", "1k", "1.5k", "2k", "3k", "4k", "6k", "8k")

    /** Level rows of the graph in dB, from the top. */
    @JvmField
    val levels = arrayOf(0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100)

    /** (frequency, level) points of each ear, in ascending frequency. */
    @JvmField
    var leftEarPoints: ArrayList<IntPair> = ArrayList()

    @JvmField
    var rightEarPoints: ArrayList<IntPair> = ArrayList()

    /** The level stored for a frequency in the given points; throws if the frequency is absent. */
    fun pointFor(frequency: Int, points: List<IntPair>): Int = points.first { it.first == frequency }.second

    /**
     * The setters assign the given list rather than copying it, so later changes to the caller's
     * list show through. toPixels multiplies by density: 8 dp at density 2.0 is 16 px.
     */
    class AudioConfigHolder {
        fun setLeftEarPoints(points: ArrayList<IntPair>) {
            leftEarPoints = points
        }

        fun setRightEarPoints(points: ArrayList<IntPair>) {
            rightEarPoints = points
        }

        /** Converts a size in dp to pixels. */
        fun toPixels(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density
    }

    /**
     * One shared holder, exposed to Java as a field.
     */
    @JvmField
    val audioConfig = AudioConfigHolder()
}
