package com.allavia.fresco

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.allavia.fresco.model.EventFilter
import com.allavia.fresco.model.EventLocationCache
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.activities.MainActivity
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.security.cert.Certificate
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/**
 * Base of the tests that run the app under Robolectric. No test reaches outside this machine: https
 * URLs are answered here, with the body that [serve] gave for their path, else with an IOException.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        private const val PREFIX = "fresco.test.remote:"

        @BeforeClass
        @JvmStatic
        fun offline() {
            try {
                URL.setURLStreamHandlerFactory { if (it == "https") Handler() else null }
            } catch (e: Error) {
                // already set by an earlier test class: its handler reads the same properties
            }
        }

        /**
         * Serves `body` for https URLs with this path; null stops serving it.
         */
        fun serve(path: String, body: String?) {
            if (body == null) System.clearProperty(PREFIX + path) else System.setProperty(PREFIX + path, body)
        }

        /**
         * Runs the main looper until `condition` holds, while background threads work.
         */
        fun idleUntil(condition: () -> Boolean) {
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                Thread.sleep(10)
            }
            throw AssertionError("condition not met")
        }

        /**
         * Lets posted work, fragment transactions and layout passes run.
         */
        fun settle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }

        /**
         * @return The text that a drawable draws, with its paint.
         */
        fun glyph(drawable: Drawable): Pair<String, Paint> {
            val canvas = Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
            drawable.setBounds(0, 0, 64, 64)
            drawable.draw(canvas)
            val event = shadowOf(canvas).getDrawnTextEvent(0)
            return Pair(event.text, event.paint)
        }
    }

    @Before
    fun resetShared() {
        EventFilter.shared = EventFilter()
        EventLocationCache.initialise(emptyList())
    }

    /**
     * Loads the bundled programme as the splash does, then opens the main window on the map.
     */
    fun startMain(): MainActivity {
        var loaded = false
        FrescoManager.shared.load(false) { loaded = it }
        idleUntil { loaded }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return main
    }

    fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

    fun <T : View> View.findViewsOf(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this))
        this is ViewGroup -> children().flatMap { it.findViewsOf(type) }
        else -> emptyList()
    }

    fun MainActivity.shown(): Fragment = supportFragmentManager.findFragmentById(R.id.frame_layout)!!

    fun MainActivity.barTitle(): String = findViewById<TextView>(R.id.title).text.toString()

    fun MainActivity.click(buttonId: Int) {
        findViewById<ImageView>(buttonId).performClick()
        settle()
    }

    private class Handler : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection = object : HttpsURLConnection(url) {
            override fun connect() {
                System.getProperty(PREFIX + url.path) ?: throw IOException("offline: $url")
            }

            override fun getInputStream(): InputStream {
                connect()
                return ByteArrayInputStream(System.getProperty(PREFIX + url.path).toByteArray())
            }

            override fun disconnect() {}
            override fun usingProxy() = false
            override fun getCipherSuite() = ""
            override fun getLocalCertificates() = emptyArray<Certificate>()
            override fun getServerCertificates() = emptyArray<Certificate>()
        }
    }
}
