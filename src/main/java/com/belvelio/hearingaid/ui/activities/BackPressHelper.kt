/*
 * Sets the static effectCallback to null, so the still-running service drops its reference to the
 * screen; it has to run before the screen finishes on back.
 */
package com.belvelio.hearingaid.ui.activities

import com.belvelio.hearingaid.services.AudioEffectService

/**
 * Undoes, before the main screen closes through back, the hook its home screen leaves in the
 * process-wide service state: the audio service may keep running after the activity is gone, so it
 * must stop calling back into the closing screen.
 */
object BackPressHelper {

    fun revertState() {
        AudioEffectService.effectCallback = null
    }
}
