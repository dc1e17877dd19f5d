package com.allavia.fresco

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.allavia.fresco.ui.activities.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command (see README), left out of the plain test run: starts the app as its launcher
 * icon does, lets the splash run in step with real time until it opens the main window, and prints
 * what that window shows.
 */
class Launcher : AppTest() {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        repeat(500) {
            if (splash.isFinishing) return@repeat
            looper.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val intent = shadowOf(splash).peekNextStartedActivity()
        val main = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        settle()
        println("Title bar: " + main.findViewById<TextView>(R.id.title).text)
        val screen = main.findViewById<View>(R.id.frame_layout)
        screen.findViewsOf(TextView::class.java).map { it.text.toString() }.filter { it.isNotBlank() }.forEach { println(it) }
        screen.findViewsOf(ImageView::class.java).mapNotNull { it.contentDescription }.forEach { println("Marker: $it") }
    }
}
