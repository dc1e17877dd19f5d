/*
 * Turns a Font Awesome glyph string into a square Drawable. image converts the dp size to pixels
 * with the display density and passes the shared typeface from FontManager to GlyphDrawable, which
 * paints the text centred in whatever bounds it is given.
 */
package com.allavia.fresco.ui.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * Icons drawn from Font Awesome glyphs.
 */
object FontAwesomeManager {

    /**
     * @return A drawable of the glyph `text`, `size` dp square, in `color`.
     */
    fun image(context: Context, text: String, size: Int, color: Int): Drawable {
        // For example, 24 dp at density 2.0 gives 48 pixels; toInt drops any fraction, so 1.5 × 25
        // = 37.5 becomes 37.
        val pixels = (size * context.resources.displayMetrics.density).toInt()
        return GlyphDrawable(text, FontManager.getTypeface(context, FontManager.FONTAWESOME), pixels, color)
    }

    private class GlyphDrawable(val text: String, typeface: Typeface, val size: Int, color: Int) : Drawable() {

        /**
         * The text size equals the intrinsic width and height, so the glyph fills a box of that
         * many pixels. Centre alignment makes the x passed to drawText the glyph's middle.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.typeface = typeface
            it.textSize = size.toFloat()
            it.color = color
            it.textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            // Centred in the bounds: the baseline sits half the glyph's height below the middle.
            val y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(text, bounds.exactCenterX(), y, paint)
        }

        override fun getIntrinsicWidth(): Int = size

        override fun getIntrinsicHeight(): Int = size

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
