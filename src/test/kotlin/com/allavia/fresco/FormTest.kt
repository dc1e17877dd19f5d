/*
 * Exercises the form rows and their validation rules. EntryForm, a FormFragment subclass, is
 * pushed onto the map screen. The first test edits its rows and checks that an invalid row turns
 * red and that OK stays disabled until every row is valid. It also checks that the HTML and map
 * rows render. The other two tests call rules and rows directly, with no activity.
 */
package com.allavia.fresco

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.allavia.fresco.ui.form.FormFragment
import com.allavia.fresco.ui.form.HeaderRow
import com.allavia.fresco.ui.form.LabelRow
import com.allavia.fresco.ui.form.MapRow
import com.allavia.fresco.ui.form.MaximumRule
import com.allavia.fresco.ui.form.MinimumRule
import com.allavia.fresco.ui.form.NotNullableRule
import com.allavia.fresco.ui.form.SwitchRow
import com.allavia.fresco.ui.form.TextFieldRow
import com.allavia.fresco.ui.form.TrueRule
import com.allavia.fresco.ui.form.WebViewRow
import com.allavia.fresco.ui.fragments.MapFragment
import com.google.android.gms.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FormTest : AppTest() {

    companion object {
        /**
         * The markup and the percent sign let the check on the WebView's loaded data show that the
         * HTML arrives unchanged.
         */
        const val TERMS = "<p style=\"color:#c00\">Terms: 100% yours</p>"
    }

    /**
     * saveForm only sets saved, so the test can tell that tapping OK reached it.
     */
    class EntryForm : FormFragment() {
        override val title: String get() = "Entry"
        lateinit var festival: LabelRow
        lateinit var name: TextFieldRow
        lateinit var agree: SwitchRow
        var saved = false

        override fun createComponents() {
            isEditable = true
            val context = requireContext()
            addRow(HeaderRow(context, "Your entry"))
            festival = LabelRow(context, "Festival").apply { value = "Fresco" }
            addRow(festival)
            // The length range 2 to 5 makes the name row invalid until its text fits: "A" has 1
            // character and fails, while "Anna" has 4 and passes.
            name = TextFieldRow(context, "Name").apply { setLengthRange(2, 5) }
            addRow(name)
            // validatesWhenOn makes the switch row invalid while it is off. That is why OK stays
            // disabled after the name becomes valid.
            agree = SwitchRow(context, "I agree").apply { validatesWhenOn() }
            addRow(agree)
            addRow(WebViewRow(context, "").apply { value = TERMS })
            addRow(MapRow(context, "Where").apply {
                setLocation(52.47, -0.92, 15)
                addMarker(52.47, -0.92)
            })
        }

        override fun saveForm() {
            saved = true
        }
    }

    @Test
    fun invalidRowsTurnRedAndDisableOk() {
        val main = startMain()
        val form = EntryForm()
        (main.shown() as MapFragment).push(form)
        settle()
        assertEquals("Entry", main.barTitle())
        val red = main.getColor(R.color.red)
        val ok = form.okButton!!
        val festivalTitle = form.festival.findViewById<TextView>(R.id.row_label_title)
        // Setting title updates the label view at once, and setTitleVisibility hides that same
        // view.
        form.festival.title = "Fair"
        assertEquals("Fair", festivalTitle.text.toString())
        form.festival.setTitleVisibility(View.GONE)
        assertEquals(View.GONE, festivalTitle.visibility)

        form.name.editView.setText("A")
        // An invalid row's background is the red ColorDrawable, and a valid row's is the light
        // one.
        assertEquals(red, (form.name.background as ColorDrawable).color)
        assertFalse(ok.isEnabled)
        form.name.editView.setText("Anna")
        assertEquals(main.getColor(R.color.light), (form.name.background as ColorDrawable).color)
        assertFalse(ok.isEnabled)

        val switch = form.requireView().findViewsOf(Switch::class.java).single()
        // Switching on makes every row valid, which enables OK; tapping OK then calls saveForm.
        switch.performClick()
        assertTrue(ok.isEnabled)
        ok.performClick()
        assertTrue(form.saved)
        // Switching off again turns the row red and disables OK once more.
        switch.performClick()
        assertEquals(red, (form.agree.background as ColorDrawable).color)
        assertFalse(ok.isEnabled)

        val web = form.requireView().findViewsOf(WebView::class.java).single()
        assertEquals(TERMS, shadowOf(web).lastLoadDataWithBaseURL.data)
        val map = form.requireView().findViewsOf(MapView::class.java).single()
        // The single ImageView inside the map view is the one marker added by addMarker.
        assertEquals(1, map.findViewsOf(ImageView::class.java).size)
    }

    @Test
    fun rulesReportTheirOwnMessages() {
        // Both bounds are inclusive: 5 passes MinimumRule(5). MaximumRule passes null,
        // NotNullableRule rejects only null and not an empty string, and TrueRule rejects null as
        // well as false.
        assertEquals("The value must be at least 5", MinimumRule(5).validate(4))
        assertNull(MinimumRule(5).validate(5))
        assertEquals("The value must be at most 5", MaximumRule(5).validate(6))
        assertNull(MaximumRule(5).validate(null))
        assertEquals("A value is needed", NotNullableRule<String>().validate(null))
        assertNull(NotNullableRule<String>().validate(""))
        assertEquals("This has to be on", TrueRule().validate(false))
        assertEquals("This has to be on", TrueRule().validate(null))
        assertNull(TrueRule().validate(true))
    }

    @Test
    fun lengthAndNullableRulesComeAndGo() {
        val row = TextFieldRow(RuntimeEnvironment.getApplication(), "Name")
        // Length is counted after trimming: "  a  " is too short despite 5 characters, " abc "
        // passes as 3, "abcde" is over 4, and null asks for text.
        val rule = row.LengthRule(2, 4)
        assertEquals("The text is too short", rule.validate("  a  "))
        assertEquals("The text is too long", rule.validate("abcde"))
        assertEquals("Text is needed", rule.validate(null))
        assertNull(rule.validate(" abc "))

        // An empty row fails once a range is set and passes again when both bounds are cleared
        // with null.
        row.setLengthRange(2, 4)
        assertFalse(row.valid())
        row.setLengthRange(null, null)
        assertTrue(row.valid())

        val unset = SwitchRow(RuntimeEnvironment.getApplication(), "Unset")
        // A switch row that was never set fails while it is not nullable and passes once it is.
        unset.setNullable(false)
        assertFalse(unset.valid())
        unset.setNullable(true)
        assertTrue(unset.valid())
    }
}
