/*
 * Audio component for card stops that reports a description only when the theme enables the
 * transcription button in the media controller; otherwise it defers to the base check.
 */
package com.aldenor.orpheodroidui.stop.card

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent

class StopCardAudioComponent(dataPersistence: IDataPersistence, ) :
    StopAudioComponent(dataPersistence) {

    override fun hasDescription(): Boolean {
        if(!ThemeManager.getInstance().isProperty("theme_card_display_audiotranscription_button_in_mediacontroller")) {
            return false
        }

        return super.hasDescription()
    }
}
