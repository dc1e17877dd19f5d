/*
 * Checks Messages' toasts and snackbar. Each toast view holds a title and a text view, showInfo
 * and showError supply their own titles, and a tap on the app-message toast cancels it. The
 * snackbar joins title and message on two lines and calls its callback from the action button.
 */
package com.allavia.fresco

import android.widget.Button
import android.widget.TextView
import com.allavia.fresco.ui.general.Messages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.google.android.material.R as MaterialR

class MessagesTest : AppTest() {

    /**
     * Only the latest toast is read, so each check must follow its own call.
     */
    private fun toastTexts(): List<String> {
        val view = ShadowToast.getLatestToast().view!!
        return listOf(R.id.text_title, R.id.text_toast).map { view.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun toastsShowTheirTitleAndText() {
        Messages.showInfo("Programme loaded")
        assertEquals(listOf("Information", "Programme loaded"), toastTexts())

        // showError also takes a string resource id, here the same text that NotNullableRule
        // reports.
        Messages.showError(R.string.rule_null)
        assertEquals(listOf("Error", "A value is needed"), toastTexts())

        Messages.showAppMessage("News", "The gates are open")
        assertEquals(listOf("News", "The gates are open"), toastTexts())
        val toast = ShadowToast.getLatestToast()
        toast.view!!.performClick()
        assertTrue(shadowOf(toast).isCancelled)
    }

    @Test
    fun snackbarShowsTitleAndMessageUntilCleared() {
        val main = startMain()
        var cleared = false
        Messages.showSnackbarMessage(main.findViewById(R.id.frame_layout), "Sync", "Failed") { cleared = true }
        settle()
        assertEquals("Sync\nFailed", main.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())
        main.findViewById<Button>(MaterialR.id.snackbar_action).performClick()
        assertTrue(cleared)
    }
}
