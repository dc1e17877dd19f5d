/*
 * Shows a Boolean form value as a Switch. Each toggle reports the new state through changedValue,
 * and valueUpdated writes the stored value back into the switch, with null shown as off.
 */
package com.allavia.fresco.ui.form

import android.content.Context
import android.widget.LinearLayout
import android.widget.Switch

class SwitchRow(context: Context, title: String) : Row<Boolean>(context, title) {

    private lateinit var aSwitch: Switch

    init {
        completeConstruction()
    }

    public override fun build() {

        aSwitch = Switch(context)
        aSwitch.text = title
        aSwitch.setOnCheckedChangeListener{_, isChecked ->
            changedValue(isChecked)
        }

        // Width fills the parent, but height is fixed at 100 pixels, so a long title must fit in
        // that space.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            100)
        layoutParams.setMargins(15, 10, 15, 10)
        aSwitch.layoutParams = layoutParams

        aSwitch.setTextAppearance(titleStyle)

        contentView.addView(aSwitch)
    }

    override fun statusUpdated() {
        aSwitch.isEnabled = isEditable
    }

    override fun valueUpdated() {
        super.valueUpdated()
        aSwitch.isChecked = value ?: false
    }

    fun validatesWhenOn() {
        // TrueRule fails both false and null, so the row passes validation only while switched on.
        this.rules.add(TrueRule())
    }

    fun setTextOn(text: String) {
        // textOn and textOff are drawn only when showText is set, so each setter turns it on.
        aSwitch.showText = true
        aSwitch.textOn = text
    }

    fun setTextOff(text: String) {
        aSwitch.showText = true
        aSwitch.textOff = text
    }
}
