/*
 * Validation check that returns an error message, or null when the value passes.
 */
package com.allavia.fresco.ui.form

interface Rule<T> {
    fun validate(value: T?): String?
}
