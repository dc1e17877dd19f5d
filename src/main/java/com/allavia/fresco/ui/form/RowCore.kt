/*
 * Contract a form uses to reach a row: its view, editability and validity.
 */
package com.allavia.fresco.ui.form

import android.view.View

interface RowCore {
    var form: Form?

    val view: View

    var isEditable: Boolean

    fun valid(): Boolean
}
