/*
 * Drives the settings screen of MainActivity through its rows, starting from the map's right
 * button. The first test opens the privacy policy as HTML in a WebView, shows the info text in an
 * alert, starts a browser intent for the website, and then goes back through settings to the map.
 * The second test serves a one-event programme and its locations, and presses "Reload events". It
 * then checks that the progress bar shows while the reload runs and hides afterwards. By then the
 * manager and the saved "events" file both hold only the served event.
 */
package com.allavia.fresco

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.activities.MainActivity
import com.allavia.fresco.ui.form.FormFragment
import com.allavia.fresco.ui.form.LabelRow
import com.allavia.fresco.ui.fragments.HtmlViewFragment
import com.allavia.fresco.ui.fragments.MapFragment
import com.allavia.fresco.ui.fragments.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class SettingsTest : AppTest() {

    private val remote = "/bucket/raw/master/festivals/fresco/"

    @After
    fun stopServing() {
        serve(remote + "events.json", null)
        serve(remote + "locations.json", null)
    }

    /**
     * first throws if no LabelRow has this exact title, so a renamed row fails the test at this
     * lookup.
     */
    private fun MainActivity.row(title: String): LabelRow {
        val rows = findViewById<LinearLayout>(R.id.object_layout)
        return rows.children().filterIsInstance<LabelRow>().first { it.title == title }
    }

    @Test
    fun rowsOpenThePrivacyPolicyTheInfoAndTheWebsite() {
        val main = startMain()
        main.click(R.id.right_button)
        assertEquals("Settings", main.barTitle())

        main.row("Privacy policy").performClick()
        settle()
        assertTrue(main.shown() is HtmlViewFragment)
        assertEquals("Privacy", main.barTitle())
        val web = main.shown().requireView().findViewsOf(WebView::class.java).single()
        // Robolectric's WebView shadow keeps the last HTML passed to loadDataWithBaseURL, so this
        // checks the policy's heading reached the page.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<h1>Privacy policy</h1>"))
        main.click(R.id.left_button)
        assertTrue(main.shown() is SettingsFragment)

        main.row("About this app").performClick()
        // The alert's message must be exactly the info string resource.
        assertEquals(main.getString(R.string.settings_infonote_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message)

        main.row(main.getString(R.string.settings_infonote_website)).performClick()
        // nextStartedActivity takes the intent that the website row started, and that intent must
        // be a VIEW of the site's address.
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://www.example.org/fresco"), browser.data)

        // A second back from settings lands on the map, so the policy view did not stay on the way
        // back.
        main.click(R.id.left_button)
        assertTrue(main.shown() is MapFragment)
    }

    @Test
    fun reloadTakesTheRemoteProgrammeBehindTheProgressBar() {
        // The event keys start with capitals, unlike the lower-case keys of the locations file.
        serve(remote + "events.json", """[{"Name": "Brass Band", "Group": "Music", "Location": "Bandstand", "Description": "Marches",
            "Image": "", "GroupImage": "", "url": "", "Start": "12:00", "End": "12:30"}]""")
        serve(remote + "locations.json", """[{"name": "Bandstand", "latitude": 52.47, "longitude": -0.92}]""")
        val main = startMain()
        main.click(R.id.right_button)
        // This fragment object is kept across the trip to the privacy policy, so the later checks
        // use its progressBar after its view has been made again.
        val settings = main.shown() as FormFragment
        // the settings view is made again on the way back from the privacy policy
        main.row("Privacy policy").performClick()
        settle()
        main.click(R.id.left_button)

        main.row("Reload events").performClick()
        // isShown is true only for a view that is attached and has all ancestors visible, so this
        // fails if progressBar still points at the view from before the trip.
        assertTrue(settings.progressBar.isShown)
        // The bar going GONE marks the end of the reload.
        idleUntil { settings.progressBar.visibility == View.GONE }
        // Only the one served event is left, so the reload replaced the programme loaded at start.
        assertEquals(listOf("Brass Band"), FrescoManager.shared.events.map { it.name })
        // The reload also writes the programme to the "events" file in the app's files folder.
        assertTrue(File(main.filesDir, "events").readText().contains("Brass Band"))
    }
}
