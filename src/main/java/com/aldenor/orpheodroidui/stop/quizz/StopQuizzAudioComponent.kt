/*
 * Audio component for quiz questions: it tags its audio as quiz question audio, stays open when
 * playback completes and sets up no media controller.
 */
package com.aldenor.orpheodroidui.stop.quizz

import android.view.ViewGroup
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent

open class StopQuizzAudioComponent(dataPersistence: IDataPersistence) : StopAudioComponent(dataPersistence) {
    init {
        audioAssetUsage = "quizz_question_audio"
    }

    override fun shouldCloseOnCompletion() = false

    override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {
        //do nothing
    }}
