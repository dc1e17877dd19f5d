package com.allavia.fresco

import android.Manifest
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.allavia.fresco.model.EventLocationCache
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.activities.MainActivity
import com.allavia.fresco.ui.activities.SplashActivity
import com.allavia.fresco.ui.fragments.MapFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun splashLoadsTheProgrammeAndOpensTheMap() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        val logo = splash.findViewById<ImageView>(R.id.logoImageView)
        println("ANIM " + logo.animation)
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                shadowOf(splash).lastRequestedPermission.requestedPermissions)
        idleUntil { EventLocationCache.locations.isNotEmpty() }
        assertEquals(9, FrescoManager.shared.events.size)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Map", main.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frame_layout) is MapFragment)
    }
}
