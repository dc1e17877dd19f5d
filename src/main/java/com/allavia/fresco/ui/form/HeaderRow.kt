/*
 * A form row showing a header bar with a title and a button, whose title text mirrors the row's
 * string value. The constructors store the title and alignment before completeConstruction() runs.
 * build() inflates the header layout into the row itself and applies that alignment to the title.
 */
package com.allavia.fresco.ui.form

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.allavia.fresco.R

class HeaderRow: Row<String> {

    internal var textAlignment = View.TEXT_ALIGNMENT_TEXT_START

    val headerView: View
        get() = view.findViewById<View>(R.id.row_header)

    lateinit var buttonView: Button
        internal set

    var headerColor: Int
        get() {
            // Assumes the header background is a ColorDrawable; any other drawable makes the cast
            // throw.
            return (headerView.background as ColorDrawable).color
        }
        set(value) {
            headerView.setBackgroundColor(value)
        }

    var textColor: Int
        get() {
            // Throws if build() has not yet found the title view.
            return titleView!!.currentTextColor
        }
        set(value) {
            titleView?.setTextColor(value)
        }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        completeConstruction()
    }

    constructor(context: Context, title: String): super(context, title) {
        value = title
        completeConstruction()
    }

    constructor(context: Context, title: String, textAlignment: Int): super(context, title) {
        value = title
        // Overrides the TEXT_START default; build() reads this field when styling the title.
        this.textAlignment = textAlignment
        completeConstruction()
    }

    override fun build() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.row_header, this, true)
        titleView = findViewById<TextView>(R.id.row_header_title)
        titleView?.setTextAppearance(R.style.LightTitle)
        titleView?.textAlignment = textAlignment
        buttonView = findViewById<Button>(R.id.row_header_button)
    }

    // *** UI callbacks

    override fun valueUpdated() {
        super.valueUpdated()
        titleView?.text = value
    }
}
