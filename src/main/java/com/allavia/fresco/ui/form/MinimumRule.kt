/*
 * Validation rule that fails when a value is less than a fixed minimum and returns a localised
 * message naming the minimum; null values and values equal to the minimum pass.
 */
package com.allavia.fresco.ui.form

import com.allavia.fresco.R
import com.allavia.fresco.ui.general.LocalApplication

class MinimumRule<T : Comparable<T>>(private val minimum: T) : Rule<T> {
    companion object {
        val hashValue = "MinimumRule"
    }

    override fun hashCode(): Int = hashValue.hashCode()

    /**
     * Equality uses only the hash of a fixed name, so MinimumRule instances with different minima
     * are equal, and a rule set keeps just one.
     */
    override fun equals(other: Any?): Boolean = hashCode() == other?.hashCode()

    override fun validate(value: T?): String? {
        if (value != null) {
            if (value < minimum) {
                val context = LocalApplication.context
                // With no application context no message can be built, so the value passes.
                if (context != null) {
                    return java.lang.String.format(context.getString(R.string.rule_minimum), minimum.toString())
                }
            }
        }
        return null
    }
}
