/*
 * Checks the map screen of MainActivity. Markers, counted as ImageView children of the MapView,
 * and the remaining children follow a one-hour window that the down, up and now buttons move in
 * half-hour steps. Other tests cover the time buttons before the map is ready, a second marker tap
 * opening its event, the saved camera position, the floating buttons, and the bar navigation.
 */
package com.allavia.fresco

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.allavia.fresco.ui.activities.MainActivity
import com.allavia.fresco.ui.fragments.EventFragment
import com.allavia.fresco.ui.fragments.EventListFragment
import com.allavia.fresco.ui.fragments.MapFragment
import com.allavia.fresco.ui.fragments.SettingsFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MapTest : AppTest() {

    private fun MainActivity.markers(): List<ImageView> = findViewById<MapView>(R.id.map_view).children().filterIsInstance<ImageView>()

    /**
     * Every child of the MapView that is not an ImageView is counted as a circle.
     */
    private fun MainActivity.circleCount(): Int = findViewById<MapView>(R.id.map_view).childCount - markers().size

    private fun MainActivity.tap(buttonId: Int, times: Int = 1) = repeat(times) { findViewById<Button>(buttonId).performClick() }

    private fun MainActivity.timeLabel(): String = findViewById<TextView>(R.id.map_time_label).text.toString()

    @Test
    fun markersFollowTheTimeWindow() {
        val main = startMain()
        val aroundNow = main.timeLabel()

        // the window is kept within 11:00-16:00
        main.tap(R.id.map_time_down_button, 20)
        assertEquals("11:00 AM - 12:00 PM", main.timeLabel())
        assertEquals(listOf("Opening Parade", "Food Fair", "Jazz Quartet"), main.markers().map { it.contentDescription })
        assertEquals(1, main.circleCount())

        main.tap(R.id.map_time_up_button)
        // One step up moves both ends by half an hour, and Puppet Theatre joins the markers.
        assertEquals("11:30 AM - 12:30 PM", main.timeLabel())
        assertEquals(listOf("Opening Parade", "Food Fair", "Jazz Quartet", "Puppet Theatre"), main.markers().map { it.contentDescription })
        assertEquals(2, main.circleCount())

        main.tap(R.id.map_time_up_button, 20)
        // Twenty steps up end clamped at the last window, 15:00 to 16:00.
        assertEquals("03:00 PM - 04:00 PM", main.timeLabel())
        assertEquals(listOf("Food Fair", "Puppet Theatre", "Street Dance"), main.markers().map { it.contentDescription })

        main.tap(R.id.map_time_now_button)
        // The now button returns the window to where it started, whatever time the test runs.
        assertEquals(aroundNow, main.timeLabel())
    }

    @Test
    fun timeButtonsWorkBeforeTheMapIsReady() {
        val main = startMain()
        // A fresh MapFragment is tapped before settle runs, so the window changes before the map
        // is ready. Its markers appear after settle for the window already chosen.
        main.supportFragmentManager.beginTransaction().replace(R.id.frame_layout, MapFragment()).commitNow()
        main.tap(R.id.map_time_down_button, 20)
        assertEquals("11:00 AM - 12:00 PM", main.timeLabel())
        settle()
        assertEquals(listOf("Opening Parade", "Food Fair", "Jazz Quartet"), main.markers().map { it.contentDescription })
    }

    @Test
    fun secondTapOnAMarkerOpensItsEvent() {
        val main = startMain()
        main.tap(R.id.map_time_down_button, 20)
        val jazz = main.markers().first { it.contentDescription == "Jazz Quartet" }
        // The first tap on a marker leaves the map shown; only the second opens the EventFragment.
        jazz.performClick()
        settle()
        assertTrue(main.shown() is MapFragment)
        jazz.performClick()
        settle()
        assertEquals("Jazz Quartet", (main.shown() as EventFragment).dataObject!!.name)
        assertEquals("Event", main.barTitle())
    }

    @Test
    fun cameraPositionIsKept() {
        val main = startMain()
        // The camera is moved through getMapAsync. onSaveInstanceState stores latitude and
        // longitude as a double array under "CurrentLocationKey", and the 0.0 delta demands exact
        // values.
        main.findViewById<MapView>(R.id.map_view).getMapAsync { it.moveCamera(CameraUpdateFactory.newLatLng(LatLng(52.5, -0.5))) }
        settle()
        val state = Bundle()
        main.shown().onSaveInstanceState(state)
        assertArrayEquals(doubleArrayOf(52.5, -0.5), state.getDoubleArray("CurrentLocationKey"), 0.0)
    }

    @Test
    fun buttonsOpenTheCompetitionTheShareAndTheOtherScreens() {
        val main = startMain()
        // The now button's background is the clock glyph, painted in the light colour.
        val (text, paint) = glyph(main.findViewById<Button>(R.id.map_time_now_button).background)
        assertEquals(main.getString(R.string.fa_clock_o), text)
        assertEquals(main.getColor(R.color.light), paint.color)

        // fab1 shows the competition dialog, and fab2 starts a share chooser whose text ends with
        // the map share message.
        main.findViewById<FloatingActionButton>(R.id.fab1).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(main.getString(R.string.competition_message), shadowOf(dialog).message)

        main.findViewById<FloatingActionButton>(R.id.fab2).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(main.getString(R.string.event_map_share_message)))

        // The left button switches between list and map, and the right one opens the settings.
        main.click(R.id.left_button)
        assertTrue(main.shown() is EventListFragment)
        main.click(R.id.left_button)
        assertTrue(main.shown() is MapFragment)
        main.click(R.id.right_button)
        assertTrue(main.shown() is SettingsFragment)
    }
}
