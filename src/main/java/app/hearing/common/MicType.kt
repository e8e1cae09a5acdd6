/*
 * Maps microphone choices to preference strings and back. byValue is built once from every
 * constant, so an unknown string looks up null.
 */
package app.hearing.common

/**
 * The microphone the audio engine records from. prefValue is the form stored in the preferences;
 * byValue maps it back.
 */
enum class MicType(val prefValue: String) {
    PHONE_MIC("phoneMic"),
    EARPHONE_MIC("earphoneMic");

    companion object {
        @JvmField
        val byValue: Map<String, MicType> = values().associateBy { it.prefValue }
    }
}
