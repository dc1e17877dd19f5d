/*
 * Edits a String form value in a text field inflated from R.layout.row_field. Each edit passes the
 * whole text to changedValue, and valueUpdated writes the stored value back into the field. Length
 * limits are held as one LengthRule in rules, and every LengthRule counts as equal to every other.
 */
package com.allavia.fresco.ui.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import com.allavia.fresco.R
import com.allavia.fresco.ui.general.LocalApplication

class TextFieldRow(context: Context, title: String) : Row<String>(context, title) {

    lateinit var editView: EditText

    init {
        completeConstruction()
    }

    fun setLengthRange(minimum: Int?, maximum: Int?) {
        val rule = LengthRule(minimum, maximum)
        // When both bounds are null, the limits are taken away; any LengthRule already in rules
        // equals this new one, so remove finds it whatever its bounds.
        if (minimum == null && maximum == null) {
            this.rules.remove(rule)
        } else {
            this.rules.add(rule)
        }
        // Checks the current value against the changed rules at once, so the row's state does not
        // wait for the next edit.
        valueOk(valid())
    }

    override fun build() {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, inflate returns contentView itself, so the lookups below search
        // the whole content view.
        val view = inflater.inflate(R.layout.row_field, contentView, true)

        titleView = view.findViewById(R.id.row_field_title)
        editView = view.findViewById(R.id.row_field_value)

        titleView?.text = title
        titleView?.setTextAppearance(titleStyle)

        editView.setTextAppearance(textStyle)
        editView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { changedValue(s.toString()) }
        })


    }

    override fun statusUpdated() {
        editView.isEnabled = isEditable
    }

    override fun valueUpdated() {
        this.value?.let {
            // Skipping setText when the text already matches keeps the cursor where it is. It also
            // stops onTextChanged from firing and passing the same value to changedValue again.
            if (it != editView.text.toString()) {
                editView.setText(it)
            }
        } ?: run {
            editView.setText("")
        }
    }

    /**
     * Checks the trimmed length of a value against optional bounds; a null bound is not checked.
     */
    inner class LengthRule(var min:Int?, var max:Int?) : Rule<String> {

        override fun validate(value: String?): String? {
            // Without an application context no message can be built, so any value passes.
            LocalApplication.context?.let { context ->
                value?.let { value ->
                    val string = value.trim { it <= ' ' }
                    min?.let {
                        if (string.length < it) {
                            return context.getString(R.string.rule_short)
                        }
                    }
                    max?.let {
                        if (string.length > it) {
                            return context.getString(R.string.rule_long)
                        }
                    }
                    return null
                }
                // A null value fails with rule_empty even when no minimum is set.
                return context.getString(R.string.rule_empty)
            }
            return null
        }

        override fun hashCode(): Int {
            return "StringLengthRule".hashCode()
        }

        // Equal whatever their bounds, so that setLengthRange replaces or takes out the earlier rule.
        override fun equals(other: Any?): Boolean = hashCode() == other?.hashCode()
    }

}
