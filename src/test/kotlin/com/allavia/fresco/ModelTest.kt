/*
 * Checks how Event parses its time texts, how EventFilter applies its window and favourite checks,
 * and what FrescoManager.related reports for the bundled programme.
 */
package com.allavia.fresco

import com.allavia.fresco.model.Event
import com.allavia.fresco.model.EventFilter
import com.allavia.fresco.service.EventRelations
import com.allavia.fresco.service.FrescoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

class ModelTest : AppTest() {

    private fun event(name: String, start: String, end: String) = Event(name, "", "", "d", "", "", "", start, end)

    /**
     * Builds today's date at hour:minute with zero seconds and milliseconds, the form in which
     * Event's times compare equal.
     */
    private fun today(hour: Int, minute: Int): Date = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    @Test
    fun timesAreTodayOnThe24HourClock() {
        val event = event("Late Show", "21:30", "22:15:40")
        assertEquals(today(21, 30), event.startTime)
        // The seconds in "22:15:40" are dropped, so the end is 22:15:00.
        assertEquals(today(22, 15), event.endTime)
    }

    @Test
    fun timeWithoutAColonIsNow() {
        val before = Date().time
        // A time without a colon becomes the current time, so the test brackets it between two
        // clock reads.
        val start = event("Any time", "noon", "13:00").startTime.time
        assertTrue(start >= before && start <= Date().time)
    }

    @Test
    fun filterKeepsEventsOverlappingTheWindow() {
        val jazz = event("Jazz", "11:00", "12:00")
        assertTrue(EventFilter().filter(jazz))
        assertTrue(EventFilter(today(11, 59), today(13, 0)).filter(jazz))
        // Overlap is strict: a window starting at 12:00 misses an event ending at 12:00, while one
        // starting at 11:59 overlaps by a minute.
        assertFalse(EventFilter(today(12, 0), today(13, 0)).filter(jazz))
        assertFalse(EventFilter(today(10, 0), today(11, 0)).filter(jazz))
    }

    @Test
    fun filterOnFavouritesKeepsFavouritesOnly() {
        val jazz = event("Jazz", "11:00", "12:00")
        val puppets = event("Puppets", "11:00", "12:00")
        FrescoManager.shared.setFavorite(jazz, true)
        val favourites = EventFilter(favourite = true)
        assertTrue(favourites.filter(jazz))
        assertFalse(favourites.filter(puppets))
        // With both bounds set, a missed window excludes even a favourite.
        assertFalse(EventFilter(today(13, 0), today(14, 0), true).filter(jazz))
        // with one bound only, the favourite check decides
        assertTrue(EventFilter(start = today(13, 0), favourite = true).filter(jazz))
    }

    @Test
    fun relatedCountsShowingsOfTheSameName() {
        startMain()
        val events = FrescoManager.shared.events
        val jazz = events.filter { it.name == "Jazz Quartet" }
        // related gives a showing's position and the count of showings with the same name. The two
        // jazz showings are (1,2) and (2,2), and Samba Band is (1,1). A copy starting at 18:00
        // matches no showing, so its position is 0 while the count stays 2.
        assertEquals(listOf(EventRelations(1, 2), EventRelations(2, 2)), jazz.map { FrescoManager.shared.related(it) })
        assertEquals(EventRelations(1, 1), FrescoManager.shared.related(events.first { it.name == "Samba Band" }))
        assertEquals(EventRelations(0, 2), FrescoManager.shared.related(jazz[0].copy(startText = "18:00")))
    }
}
