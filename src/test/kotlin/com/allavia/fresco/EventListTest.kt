/*
 * Drives the event list of MainActivity under Robolectric. openList loads the bundled programme
 * through startMain and taps the left bar button, and the tests read rows through the
 * RecyclerView's view holders. They check the row contents, the favourite and share buttons, and
 * opening an event page. They also check the favourites and on-now toggles, which keep their state
 * after the list is left and reopened.
 */
package com.allavia.fresco

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.allavia.fresco.model.Event
import com.allavia.fresco.model.EventFilter
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.activities.MainActivity
import com.allavia.fresco.ui.adapters.EventAdapter
import com.allavia.fresco.ui.fragments.EventFragment
import com.allavia.fresco.ui.fragments.EventListFragment
import com.allavia.fresco.ui.fragments.MapFragment
import com.allavia.fresco.ui.fragments.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Date

class EventListTest : AppTest() {

    private fun openList(): MainActivity {
        val main = startMain()
        main.click(R.id.left_button)
        return main
    }

    private fun MainActivity.list(): RecyclerView = findViewById(R.id.recycler_list_view)

    /**
     * The list is scrolled first because RecyclerView only binds holders for positions on screen.
     * findViewHolderForAdapterPosition returns null for the others, and the cast would then fail.
     * settle lets the layout pass run.
     */
    private fun MainActivity.row(position: Int): EventAdapter.ItemViewHolder {
        list().scrollToPosition(position)
        settle()
        return list().findViewHolderForAdapterPosition(position) as EventAdapter.ItemViewHolder
    }

    private fun MainActivity.shownEvents(): List<Event> = (list().adapter as EventAdapter).events

    @Test
    fun rowsShowTheEventsUnderTheirStartTimes() {
        val main = openList()
        assertEquals("Events", main.barTitle())

        // Only the first row of a start time shows the time header. Row 1 starts at 11:00 as row 0
        // does, so its header is gone.
        assertEquals("11:00", main.row(0).headerView.text.toString())
        val parade = main.row(1)
        assertEquals(View.GONE, parade.headerView.visibility)
        assertEquals("Opening Parade", parade.nameView.text.toString())
        assertEquals("Market Square", parade.locationView.text.toString())
        assertEquals("0:45", parade.lengthView.text.toString())
        assertEquals("The festival opens with a parade round the square.", parade.descriptionText.text.toString())
        assertEquals(View.GONE, parade.performanceView.visibility)
        val fair = main.row(2)
        assertEquals("5:00", fair.lengthView.text.toString())
        // The icon arrives later than the row, so idleUntil runs the main looper until a drawable
        // is set.
        idleUntil { fair.iconView.drawable != null }
        assertEquals("11:30", main.row(3).headerView.text.toString())
        val jazz = main.row(4)
        assertEquals("1 of 2", jazz.performanceView.text.toString())
        // The status button's background is a glyph drawable; glyph draws it and reads back the
        // text, and the outline heart means the event is not yet a favourite.
        assertEquals(main.getString(R.string.fa_heart_o), glyph(jazz.statusButton.background).first)

        jazz.statusButton.performClick()
        assertTrue(FrescoManager.shared.isFavorite(FrescoManager.shared.events[2]))
        assertEquals(main.getString(R.string.fa_heart), glyph(jazz.statusButton.background).first)

        jazz.shareButton.performClick()
        // Sharing starts a chooser, and the text sits on the intent wrapped inside it.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(main.getString(R.string.event_info, "Jazz Quartet", "11:30"), share.getStringExtra(Intent.EXTRA_TEXT))

        jazz.itemView.performClick()
        settle()
        assertEquals("Jazz Quartet", (main.shown() as EventFragment).dataObject!!.name)
    }

    @Test
    fun togglesFilterThroughTheSharedFilter() {
        val main = openList()
        val jazz = FrescoManager.shared.events.first { it.name == "Jazz Quartet" }
        FrescoManager.shared.setFavorite(jazz, true)
        val toggles = main.findViewById<LinearLayout>(R.id.search_view)
        val favourites = toggles.getChildAt(0) as Button
        val onNow = toggles.getChildAt(1) as Button

        favourites.performClick()
        assertTrue(EventFilter.shared.favourite)
        assertEquals("Jazz Quartet", main.row(1).nameView.text.toString())
        assertEquals(listOf(jazz), main.shownEvents())
        favourites.performClick()
        // Turning favourites off again brings back all 9 events.
        assertEquals(9, main.shownEvents().size)

        onNow.performClick()
        val now = Date().time
        // The expected list repeats the on-now window of half an hour either side of now. At 12:00
        // an event from 11:00 to 11:45 is kept, while one starting at 12:30 is dropped because its
        // start must be strictly before 12:30.
        val halfHour = 30 * 60 * 1000
        val expected = FrescoManager.shared.events.filter { it.endTime.time > now - halfHour && it.startTime.time < now + halfHour }
        assertEquals(expected, main.shownEvents())

        // the toggles keep their state when the list is shown again
        main.click(R.id.left_button)
        assertTrue(main.shown() is MapFragment)
        main.click(R.id.left_button)
        // The round trip through the map shows the list again, and the toggles and their filtering
        // must come back as they were left.
        val fragment = main.shown() as EventListFragment
        assertTrue(fragment.onNowButton.on)
        assertFalse(fragment.favouritesButton.on)
        assertEquals(expected, main.shownEvents())

        // From the list, the right bar button opens the settings.
        main.click(R.id.right_button)
        assertTrue(main.shown() is SettingsFragment)
    }
}
