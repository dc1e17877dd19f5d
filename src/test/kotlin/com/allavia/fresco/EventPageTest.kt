/*
 * Opens an event page by passing the last Puppet Theatre showing to the list fragment's
 * itemSelected. It then checks the page's image, header and label rows, the floating favourite
 * button, the share intent, and the way back to the list.
 */
package com.allavia.fresco

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.form.HeaderRow
import com.allavia.fresco.ui.form.LabelRow
import com.allavia.fresco.ui.fragments.EventFragment
import com.allavia.fresco.ui.fragments.EventListFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EventPageTest : AppTest() {

    @Test
    fun pageShowsTheEventAndTogglesItsFavourite() {
        val main = startMain()
        main.click(R.id.left_button)
        val list = main.shown() as EventListFragment
        // last picks the final showing of that name, not the first.
        val puppets = FrescoManager.shared.events.last { it.name == "Puppet Theatre" }
        list.itemSelected(puppets)
        settle()
        assertEquals("Event", main.barTitle())

        val rows = main.findViewById<LinearLayout>(R.id.object_layout)
        val image = rows.children().filterIsInstance<ImageView>().single()
        idleUntil { image.drawable != null }
        val headers = rows.children().filterIsInstance<HeaderRow>()
        assertEquals(listOf("Puppet Theatre", "Family"), headers.map { it.value })
        val labels = rows.children().filterIsInstance<LabelRow>()
        // labels[1] is the length row, and its title gives the start in 12-hour form, while the
        // share text below uses the 24-hour "15:00".
        assertEquals(listOf("Library Garden", "40 m", "A puppet show for children and their grown-ups."), labels.map { it.labelView.text.toString() })
        assertEquals("Starts 03:00 PM", labels[1].findViewById<TextView>(R.id.row_label_title).text.toString())

        val fab = main.findViewById<FloatingActionButton>(R.id.fab)
        // The floating button shows the outline heart until it is tapped, then the filled heart
        // once the event is a favourite.
        assertEquals(main.getString(R.string.fa_heart_o), glyph(fab.drawable).first)
        fab.performClick()
        assertTrue(FrescoManager.shared.isFavorite(puppets))
        assertEquals(main.getString(R.string.fa_heart), glyph(fab.drawable).first)

        // On the event page the right bar button shares and the left one returns to the list.
        main.click(R.id.right_button)
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(main.getString(R.string.event_info, "Puppet Theatre", "15:00"), share.getStringExtra(Intent.EXTRA_TEXT))

        main.click(R.id.left_button)
        assertTrue(main.shown() is EventListFragment)
        assertEquals("Events", main.barTitle())
    }
}
