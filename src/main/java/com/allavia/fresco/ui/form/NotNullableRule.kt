/*
 * Validation rule that fails only on null, returning a localised message; since equality uses a
 * fixed hash, all instances are interchangeable in a rule set.
 */
package com.allavia.fresco.ui.form

import com.allavia.fresco.R
import com.allavia.fresco.ui.general.LocalApplication

class NotNullableRule<T> : Rule<T> {
    override fun equals(other: Any?): Boolean = hashCode() == other?.hashCode()

    override fun hashCode(): Int = "NotNullable".hashCode()

    override fun validate(value: T?): String? {
        if (value == null) {
            val context = LocalApplication.context
            // With no application context, null passes.
            if (context != null) {
                return context.getString(R.string.rule_null)
            }
        }
        return null
    }

}
