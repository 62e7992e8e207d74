/*
 * A button that replaces its typeface with a regular or bold font loaded from the app's
 * assets/fonts folder. It picks between them by the style of the typeface the button had after
 * inflation. Each constructor does this once super has applied the attributes, and skips it in the
 * layout editor's edit mode. Loaded fonts are cached in the companion and shared by every
 * instance, so later buttons reuse them. The button also remembers the FontSize last applied
 * through the FontSize overload, and forgets it when another size is set.
 */
package com.aldenor.orpheodroidui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatButton

open class BrateriaButton : androidx.appcompat.widget.AppCompatButton {

    constructor(context: Context) : super(context) {
        if (!isInEditMode) {
            if (typeface?.style == Typeface.BOLD) {
                setDefaultBoldFont()
            } else {
                setDefaultFont()
            }

        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (!isInEditMode) {
            if (typeface?.style == Typeface.BOLD) {
                setDefaultBoldFont()
            } else {
                setDefaultFont()
            }

        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        if (!isInEditMode) {
            if (typeface?.style == Typeface.BOLD) {
                setDefaultBoldFont()
            } else {
                setDefaultFont()
            }

        }
    }


    private var fontSize: FontSize? = null

    override fun setTextSize(size: Float) {
        super.setTextSize(size)

        // textSize is in pixels, so a later call with any other size drops the remembered
        // FontSize. A call with the same pixel value keeps it.
        if (fontSize?.size != textSize) {
            fontSize = null
        }

    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)

        if (fontSize?.size != textSize) {
            fontSize = null
        }

    }

    /**
     * The size is applied in pixels so that the override above sees a matching textSize and keeps
     * this FontSize.
     */
    fun setTextSize(fontSize: FontSize) {
        this.fontSize = fontSize
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.size)
    }

    private fun setDefaultBoldFont() {
        // The cache is filled only on a successful load, so a null result is retried by the next
        // button.
        if (defaultBoldFont == null) {
            val fontName = resources.getString(R.string.default_asset_font_bold_name)
            defaultBoldFont = loadFont(fontName)
        }
        // Reapplies the current style, for example BOLD, with the loaded font. If the button has
        // no typeface, nothing changes.
        defaultBoldFont?.let { defaultFont ->
            typeface?.let { typeFaceStyle ->
                setTypeface(defaultFont, typeFaceStyle.style)
            }
        }
    }


    private fun setDefaultFont() {
        if (defaultFont == null) {
            val fontName = resources.getString(R.string.default_asset_font_name)
            defaultFont = loadFont(fontName)
        }
        defaultFont?.let { defaultFont ->
            typeface?.let { typeFaceStyle ->
                setTypeface(defaultFont, typeFaceStyle.style)
            }
        }
    }


    private fun loadFont(fontName: String?): Typeface? {
        if (fontName.isNullOrBlank()) {
            return null
        }

        val path = "fonts/$fontName"
        // If the asset can't be read, this falls back to the button's current typeface, and that
        // typeface is what gets cached and shared.
        return fontFromAsset(path) ?: typeface
    }


    private fun fontFromAsset(font_path: String): Typeface? {
        return try {
            Typeface.createFromAsset(context.assets, font_path)
        } catch (exception: Exception) {
            null
        }
    }


    companion object {
        // Use a static variable to avoid loading the font again every time
        private var defaultFont: Typeface? = null

        private var defaultBoldFont: Typeface? = null
    }
}
