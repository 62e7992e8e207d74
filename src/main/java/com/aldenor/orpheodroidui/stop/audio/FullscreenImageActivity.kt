/*
 * Displays one locally stored image full screen in a zoomable view, with a close control and an
 * optional caption. Callers pass the image file path and an HTML description through the two
 * intent extras. onCreate wires the views, hides or fills the caption, and only then calls
 * loadImage, which needs imgFullscreen already assigned.
 */
package com.aldenor.orpheodroidui.stop.audio

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.github.chrisbanes.photoview.PhotoView
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidui.R
import com.squareup.picasso.Picasso
import java.io.File

class FullscreenImageActivity : AppCompatActivity(R.layout.activity_fullscreen_image){

	companion object {
		const val ExtraImagePath = "ExtraImagePath"
		const val ExtraDescription = "ExtraDescription"
	}

	private lateinit var imgFullscreen: PhotoView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		supportActionBar?.hide()

		val btnClose = findViewById<ImageView>(R.id.fullscreen_image_btn_close)!!
		btnClose.setOnClickListener {
			finish()
		}

		val txtDescription = findViewById<ExpandableTextView>(R.id.fullscreen_image_txt_description)!!
		val description = intent.getStringExtra(ExtraDescription) ?: ""
		// A missing extra becomes an empty string, so an absent description and a whitespace-only
		// one both remove the caption from the layout.
		if (description.isBlank()) {
			txtDescription.visibility = View.GONE
		} else {
			txtDescription.visibility = View.VISIBLE
			txtDescription.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT))
		}

		imgFullscreen = findViewById(R.id.fullscreen_image_photo)!!
		imgFullscreen.setBackgroundColor(ThemeManager.getInstance().getColor("theme_player_audio_bg_color", Color.WHITE))

		loadImage()
	}

	private fun loadImage() {
		// Without a path nothing is loaded, and the view shows only the theme background colour.
		val imagePath = intent.getStringExtra(ExtraImagePath) ?: return
		val file = File(imagePath)

		Picasso.get().load(file).into(imgFullscreen)
	}


}
