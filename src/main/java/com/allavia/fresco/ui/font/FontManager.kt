package com.allavia.fresco.ui.font

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces bundled in the app's assets, loaded once each by name.
 */
object FontManager {

    /**
     * Font Awesome 4.7, the font of every icon glyph (R.string.fa_*).
     */
    const val FONTAWESOME = "fonts/fontawesome-webfont.ttf"

    private val typefaces = HashMap<String, Typeface>()

    fun getTypeface(context: Context, name: String): Typeface {
        return typefaces.getOrPut(name) { Typeface.createFromAsset(context.assets, name) }
    }
}
