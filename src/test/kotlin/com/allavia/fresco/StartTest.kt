/*
 * Covers start-up and the title bar. The splash test checks that the splash screen animates its
 * logo and asks for location permissions. It then waits until the location cache fills, expects
 * nine events and no toast, and lets two seconds pass so that the animation's end starts
 * MainActivity and finishes the splash. The main window then shows the map. A second test swaps in
 * a service whose load fails and expects an "Information" toast. The title bar tests record the
 * title and button glyphs as the user moves between the map, the events, settings and back. They
 * also check the button glyph's font and colour, that a destroyed window ignores progress updates,
 * and that a TitledActivity without a title bar source still shows the app name.
 */
package com.allavia.fresco

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import com.allavia.fresco.model.EventLocationCache
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.service.FrescoService
import com.allavia.fresco.service.LocalFrescoService
import com.allavia.fresco.ui.activities.MainActivity
import com.allavia.fresco.ui.activities.SplashActivity
import com.allavia.fresco.ui.font.FontManager
import com.allavia.fresco.ui.fragments.EventFragment
import com.allavia.fresco.ui.fragments.EventListFragment
import com.allavia.fresco.ui.fragments.MapFragment
import com.allavia.fresco.ui.fragments.SettingsFragment
import com.allavia.fresco.ui.general.ProgressBarState
import com.allavia.fresco.ui.general.TitledActivity
import com.allavia.lbf2018.ui.general.AppPreferences
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun splashLoadsTheProgrammeThenOpensTheMap() {
        assertNotNull(AppPreferences.shared)
        assertTrue(FrescoManager.shared is LocalFrescoService)

        val controller = Robolectric.buildActivity(SplashActivity::class.java).create()
        val splash = controller.get()
        val logo = splash.findViewById<ImageView>(R.id.logoImageView)
        assertTrue(logo.animation is ScaleAnimation)
        // The permissions are already requested after create, before start and resume run.
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                shadowOf(splash).lastRequestedPermission.requestedPermissions)
        controller.start().resume().visible()
        // A non-empty location cache is the sign that the programme load has finished.
        idleUntil { EventLocationCache.locations.isNotEmpty() }
        assertEquals(9, FrescoManager.shared.events.size)
        // No toast means the load succeeded, since a failed load shows one, as
        // failedLoadShowsAnInfoToast checks.
        assertNull(ShadowToast.getLatestToast())

        // the scale animation's end opens the main window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // peek leaves the intent in place and only reads it; the same intent then builds
        // MainActivity.
        val intent = shadowOf(splash).peekNextStartedActivity()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        assertTrue(main.shown() is MapFragment)
        assertEquals("Map", main.barTitle())
        // The time label shows a range, with " - " between its two ends.
        assertTrue(main.findViewById<TextView>(R.id.map_time_label).text.contains(" - "))
    }

    @Test
    fun failedLoadShowsAnInfoToast() {
        val service = FrescoManager.shared
        // Kotlin's "by" passes every member on to the current service, and only load is replaced
        // so that it reports failure at once.
        FrescoManager.initialise(object : FrescoService by service {
            override fun load(reload: Boolean, callback: (success: Boolean) -> Unit) = callback(false)
        })
        // setup runs create, start and resume, so the load starts and fails before the toast is
        // read.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The toast uses a custom view, so its title is read from text_title inside that view.
        val toast = ShadowToast.getLatestToast().view!!
        assertEquals("Information", toast.findViewById<TextView>(R.id.text_title).text.toString())
    }

    @Test
    fun titleBarFollowsTheShownScreen() {
        val main = startMain()
        val bars = mutableListOf(main.bar())
        main.click(R.id.left_button)
        assertTrue(main.shown() is EventListFragment)
        bars.add(main.bar())
        main.click(R.id.right_button)
        assertTrue(main.shown() is SettingsFragment)
        bars.add(main.bar())
        main.click(R.id.left_button)
        assertTrue(main.shown() is EventListFragment)
        bars.add(main.bar())
        // In each row the title comes first, then the left and right glyphs. For example, settings
        // shows a caret on the left and null on the right because its right button is hidden, and
        // going back from settings gives the events row again, not the map.
        assertEquals(listOf(
                listOf("Map", main.getString(R.string.fa_th_list), main.getString(R.string.fa_gears)),
                listOf("Events", main.getString(R.string.fa_map), main.getString(R.string.fa_gears)),
                listOf("Settings", main.getString(R.string.fa_caret_left), null),
                listOf("Events", main.getString(R.string.fa_map), main.getString(R.string.fa_gears))), bars)

        // The right button's drawable is drawn as a glyph, and its paint must use the FontAwesome
        // typeface and the light colour.
        val (_, paint) = glyph(main.findViewById<ImageView>(R.id.right_button).drawable)
        assertEquals(FontManager.getTypeface(main, FontManager.FONTAWESOME), paint.typeface)
        assertEquals(main.getColor(R.color.light), paint.color)

        // a closed window no longer shows the progress bar
        val closed = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy().get()
        // setProgress is called on ProgressBarState itself, not on a window, so a destroyed window
        // must no longer react to it.
        ProgressBarState.setProgress(true)
        assertEquals(View.GONE, closed.findViewById<View>(R.id.main_progress).visibility)
    }

    /**
     * A titled window without an options container.
     */
    class BareActivity : TitledActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The layout and progress bar ids are set before super.onCreate, so they are in place
            // when the base class's onCreate runs.
            layoutId = R.layout.activity_main
            progressBarId = R.id.main_progress
            super.onCreate(savedInstanceState)
            // With no title bar source, the title falls back to the app name, as the next test
            // checks.
            titleBarSource = null
        }
    }

    @Test
    fun titleBarWorksWithoutAnOptionsContainer() {
        val bare = Robolectric.buildActivity(BareActivity::class.java).setup().get()
        assertEquals(bare.getString(R.string.app_name), bare.findViewById<TextView>(R.id.title).text.toString())
    }

    /**
     * The title and the glyphs of the visible buttons.
     */
    private fun MainActivity.bar(): List<String?> = listOf(barTitle()) + listOf(R.id.left_button, R.id.right_button).map {
        // A button that is INVISIBLE or GONE gives null rather than a glyph.
        findViewById<ImageView>(it).takeIf { button -> button.visibility == View.VISIBLE }?.let { button -> glyph(button.drawable).first }
    }
}
