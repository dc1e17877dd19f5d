/*
 * A form row that shows a title beside a text label holding the row's string value. build()
 * inflates the label layout into contentView, drops the title margins when the title is null or
 * empty, and otherwise styles it. valueUpdated() copies the value into the label and reapplies the
 * stored alignment. setTitleVisibility hides or shows the title, stashing its margin so it can be
 * restored.
 */
package com.allavia.fresco.ui.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.allavia.fresco.R

class LabelRow : Row<String> {

    lateinit var labelView: TextView

    internal var textAlignment: Int = View.TEXT_ALIGNMENT_TEXT_END

    /**
     * Margin restored when the title is shown; 10 is used if it is shown before ever being hidden.
     */
    internal var savedMargin = 10

    constructor(context: Context, title: String): super(context, title) {
        completeConstruction()
    }

    constructor(context: Context, title: String, textAlignment: Int): super(context, title) {
        this.textAlignment = textAlignment
        completeConstruction()
    }

    override fun build() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.row_label, contentView, true)
        titleView = view.findViewById<TextView>(R.id.row_label_title)
        labelView = view.findViewById<TextView>(R.id.row_label_value)
        titleView!!.text = title

        if (title.isNullOrEmpty()) {
            val titleParams = titleView!!.layoutParams as RelativeLayout.LayoutParams
            titleParams.leftMargin = 0
            titleParams.rightMargin = 0
            titleView?.layoutParams = titleParams
        }
        else {
            titleView?.setTextAppearance(titleStyle)
        }

        labelView.setTextAppearance(textStyle)
    }

    // *** UI callbacks

    override fun valueUpdated() {
        if (value == null) {
            labelView.text = ""
        }
        else {
            labelView.text = value
        }
        labelView.textAlignment = textAlignment
    }

    fun setTitleVisibility(visibility: Int) {
        // save the current margins
        val titleParams = this.titleView?.layoutParams as RelativeLayout.LayoutParams
        if (visibility == View.GONE) {
            // Only a shown title's margin is saved, so hiding twice keeps the real one.
            if (titleView?.visibility != View.GONE) savedMargin = titleParams.leftMargin
            titleParams.leftMargin = 0
            titleParams.rightMargin = 0
        }
        else {
            // Any visibility other than GONE, INVISIBLE included, restores the margin; for
            // example, hiding at 16 saves 16, a second hide keeps it, and showing puts 16 back on
            // both sides.
            titleParams.leftMargin = savedMargin
            titleParams.rightMargin = savedMargin
        }
        titleView?.layoutParams = titleParams
        titleView?.visibility = visibility
    }
}
