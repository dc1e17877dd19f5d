/*
 * Splash screen that plays a scaling logo animation and opens MainActivity when the animation
 * ends. It also asks for location permissions and starts loading saved festival data through
 * FrescoManager. The move to the main screen depends only on the animation's end, not on the load
 * finishing. A failed load shows an info message, but only while this activity is still alive.
 */
package com.allavia.fresco.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.allavia.fresco.R
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.general.Messages

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        val imageView = findViewById<ImageView>(R.id.logoImageView)


        val myAnim = AnimationUtils.loadAnimation(this, R.anim.scale)

        imageView.startAnimation(myAnim)

        // The listener is attached after the animation starts; its end callback still arrives
        // later.
        myAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                showUserInterface()
            }
            override fun onAnimationRepeat(animation: Animation) {}

        })

        // Both permissions are requested if either fine or coarse location is missing.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
        }

        // This reads FrescoManager.shared, which throws unless a service was initialised earlier.
        FrescoManager.shared.load(false){  success ->

            if (! success) {
                // The load can finish after showUserInterface has already finished this activity,
                // so the message is skipped then.
                if (!isFinishing && !isDestroyed) {
                    val text = "BBBBB"
                    Messages.showInfo(text)
                }
            }
        }




    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION -> {
                if (grantResults.size > 0) {
                    val grantResult = grantResults[0]

                }
                return
            }
        }
    }

    protected fun showUserInterface() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing the splash keeps it out of the back stack, so pressing Back from MainActivity
        // does not return here.
        finish()
    }

    protected fun connect() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    companion object {
        /**
         * This code ties the permission request to its branch in onRequestPermissionsResult.
         */
        internal val MY_PERMISSIONS_REQUEST_LOCATION = 101
    }
}
