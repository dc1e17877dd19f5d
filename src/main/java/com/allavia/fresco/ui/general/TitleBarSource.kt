/*
 * The contract a fragment meets to drive the title bar: title, button codes, options view,
 * expansion state and button callbacks.
 */
package com.allavia.fresco.ui.general

import androidx.fragment.app.Fragment

interface TitleBarSource {
    val optionsView: Fragment?
    val leftButtonCode: Int
    val rightButtonCode: Int
    val title: String
    var isExpanded: Boolean
    val isReady: Boolean
    fun onLeftButtonClicked()
    fun onRightButtonClicked()
}
