package com.allavia.fresco

import android.os.Looper
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.security.cert.Certificate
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
