/*
 * Validation rule that fails when a value is greater than a fixed maximum and returns a localised
 * message naming the maximum; null values and values equal to the maximum pass.
 */
package com.allavia.fresco.ui.form

import com.allavia.fresco.R
import com.allavia.fresco.ui.general.LocalApplication

class MaximumRule<T : Comparable<T>>(private val maximum: T) : Rule<T> {
    companion object {
        val hashValue = "MaximumRule"
    }

    override fun hashCode(): Int = hashValue.hashCode()

    /**
     * Equality uses only the hash of a fixed name, so two MaximumRule instances with different
     * maxima are equal, and a rule set keeps just one.
     */
    override fun equals(other: Any?): Boolean = hashCode() == other?.hashCode()

    override fun validate(value: T?): String? {
        if (value != null) {
            if (value > maximum) {
                val context = LocalApplication.context
                // With no application context no message can be built, so the value passes.
                if (context != null) {
                    return java.lang.String.format(context.getString(R.string.rule_maximum), maximum.toString())
                }
            }
        }
        return null
    }
}
