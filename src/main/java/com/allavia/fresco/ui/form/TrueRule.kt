/*
 * Requires a Boolean to be true. True passes with null, while false or null returns the rule_true
 * message. With no application context, every value passes.
 */
package com.allavia.fresco.ui.form

import com.allavia.fresco.R
import com.allavia.fresco.ui.general.LocalApplication

class TrueRule : Rule<Boolean> {
    override fun validate(value: Boolean?): String? {
        value?.let {
            return if (it) {
                null
            } else {
                LocalApplication.context?.let {
                    it.getString(R.string.rule_true)
                }
            }
        }
        // Only a null value gets here, and it fails the same way false does.
        return LocalApplication.context?.let {
            it.getString(R.string.rule_true)
        }
    }

    override fun hashCode(): Int {
        return "TrueRule".hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this.hashCode() == other?.hashCode()
    }
}
