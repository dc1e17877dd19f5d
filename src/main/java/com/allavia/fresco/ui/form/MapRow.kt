/*
 * Form row that embeds a map view 300 pixels tall and receives its GoogleMap asynchronously
 * through onMapReady. The map view is created in build(), which runs from the constructor. A
 * location or markers can be set at any time: they are stored in fields and replayed in
 * onMapReady, or applied at once if the map already exists. The host must forward its lifecycle
 * calls to the matching methods here.
 */
package com.allavia.fresco.ui.form

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.util.ArrayList

class MapRow : Row<String>, OnMapReadyCallback {
    private var mapView: MapView? = null
    private var latitude = 0.0
    private var longitude = 0.0
    private var googleMap: GoogleMap? = null
    /**
     * Every marker ever added, kept so that onMapReady can add the ones requested before the map
     * was ready.
     */
    private val markerOptionsList = ArrayList<MarkerOptions>()
    private var bundle: Bundle? = null
    private var zoomPreference = 0

    constructor(context: Context, title: String) : super(context, title) {
        completeConstruction()
    }

    /**
     * Forwarded to the MapView, which build() sets during construction.
     */
    fun onPause() {
        mapView!!.onPause()
    }

    fun onResume() {
        mapView!!.onResume()
    }

    fun onStart() {
        mapView!!.onStart()
    }

    fun onStop() {
        mapView!!.onStop()
    }

    fun onDestroy() {
        mapView!!.onDestroy()
    }

    override fun build() {
        mapView = MapView(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            300
        )
        mapView!!.layoutParams = params
        contentView.addView(mapView)
        // onCreate must come before getMapAsync; the map arrives later through onMapReady on this
        // row.
        mapView!!.onCreate(bundle)
        mapView!!.getMapAsync(this)
    }

    fun setLocation(latitude: Double, longitude: Double, zoomPreference: Int) {
        this.latitude = latitude
        this.longitude = longitude
        this.zoomPreference = zoomPreference

        if (googleMap != null) {
            val cameraPosition = LatLng(latitude, longitude)
            // Sets only a lower bound on zoom; the camera move below changes the position, not the
            // zoom.
            googleMap!!.setMinZoomPreference(zoomPreference.toFloat())
            googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(cameraPosition))
        }
    }

    fun loadBundle(bundle: Bundle) {
        this.bundle = bundle
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // A coordinate of exactly 0.0 on either axis counts as unset, so for latitude 0.0 and
        // longitude 10.0 the camera is left where it is.
        if (longitude != 0.0 && latitude != 0.0) {
            val cameraPosition = LatLng(latitude, longitude)
            googleMap.setMinZoomPreference(zoomPreference.toFloat())
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(cameraPosition))
        }

        for (options in markerOptionsList) {
            googleMap.addMarker(options)
        }
    }

    fun addMarker(latitude: Double, longitude: Double) {
        val options = MarkerOptions()
        options.position(LatLng(latitude, longitude))
        markerOptionsList.add(options)

        // Added now only if the map is ready; otherwise onMapReady adds it from the list.
        googleMap?.addMarker(options)
    }
}
