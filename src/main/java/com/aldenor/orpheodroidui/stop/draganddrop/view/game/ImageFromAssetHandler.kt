/*
 * Turns a persistence load callback into one emission on an RxJava Single: a loaded source's file
 * path becomes a bitmap built with the presenter view's Context.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.game

import android.graphics.Bitmap

import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.stop.draganddrop.Optional
import com.aldenor.orpheodroidutils.ImageFactory

import io.reactivex.SingleEmitter

internal class ImageFromAssetHandler(
    private val presenter: GamePresenter,
    private val emitter: SingleEmitter<Optional<Bitmap>>
) : PersistenceHandler() {

    override fun onSuccessLoadSource(source: SourceDB?) {
        try {
            source?.let {
                val bitmap = ImageFactory.createBitmapFromFilePath(
                    presenter.view.context(),
                    it.filePath
                )
                emitter.onSuccess(Optional(bitmap))
            } ?: run {
                // A null source still succeeds, emitting an empty Optional rather than an error.
                emitter.onSuccess(Optional())
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }
}
