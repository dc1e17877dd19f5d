/*
 * Checks that favourites saved by LocalFrescoService are still read back after AppPreferences is
 * initialised again. It also checks that two showings of one name twelve hours apart are kept
 * apart, and that AppPreferences returns strings, booleans, longs, objects and maps as stored.
 */
package com.allavia.fresco

import com.allavia.fresco.model.Event
import com.allavia.fresco.model.EventPoint
import com.allavia.fresco.service.LocalFrescoService
import com.allavia.lbf2018.ui.general.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class PreferencesTest : AppTest() {

    private val morning = Event("Jazz Quartet", "Music", "Bandstand", "Swing", "", "", "", "10:00", "11:00")

    @Test
    fun favouritesPersistAcrossRestarts() {
        LocalFrescoService().setFavorite(morning, true)

        // a new start reads the same SharedPreferences
        AppPreferences.initialise(RuntimeEnvironment.getApplication())
        // copy() gives a separate but equal Event, so the favourite is found by the event's
        // content, not by the object.
        assertTrue(LocalFrescoService().isFavorite(morning.copy()))
    }

    @Test
    fun favouritesOfTheSameNameTwelveHoursApartAreApart() {
        val service = LocalFrescoService()
        // The evening showing starts exactly twelve hours after the morning one, and marking the
        // morning showing must not mark it.
        val evening = morning.copy(startText = "22:00", endText = "23:00")
        service.setFavorite(morning, true)
        assertFalse(service.isFavorite(evening))
    }

    @Test
    fun preferencesKeepStringsBooleansLongsObjectsAndMaps() {
        val preferences = AppPreferences.shared!!
        preferences.setString("city", "Northampton")
        assertEquals("Northampton", preferences.getString("city", null))
        assertNull(preferences.getString("town", null))
        assertEquals("none", preferences.getString("town", "none"))
        preferences.setBoolean("seen", true)
        assertTrue(preferences.getBoolean("seen", false))
        preferences.setLong("opened", 42L)
        assertEquals(42L, preferences.getLong("opened", 0L))
        preferences.remove("opened")
        // After remove the stored value is gone, so the default comes back.
        assertEquals(7L, preferences.getLong("opened", 7L))
        preferences.setObject("point", EventPoint(52.4, -0.9))
        // The object is read back with its class and compared by equality.
        assertEquals(EventPoint(52.4, -0.9), preferences.getObject("point", null, EventPoint::class.java))
        preferences.setMap("stages", mapOf("bandstand" to EventPoint(52.4, -0.9)))
        assertEquals(mapOf("bandstand" to EventPoint(52.4, -0.9)), preferences.getMap("stages", EventPoint::class.java))
    }
}
