/*
 * Shows events on a map as callout markers, with optional shaded circles, limited to a one-hour
 * time window that the user can move. onCreateView inflates the layout, restores the last camera
 * centre, starts the MapView and asks for the map; onMapReady then styles and centres the map and
 * calls runFilters. runFilters removes the previous markers and circles, then calls addMarkers for
 * every event that passes the EventFilter, placing points looked up in EventLocationCache. The
 * lifecycle overrides pass each callback on to mapView, as the Maps MapView requires. onCameraMove
 * keeps currentLocation current so it can be saved and restored.
 */
package com.allavia.fresco.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.allavia.fresco.R
import com.allavia.fresco.model.Event
import com.allavia.fresco.model.EventFilter
import com.allavia.fresco.model.EventLocationCache
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.activities.MainActivity
import com.allavia.fresco.ui.font.FontAwesomeManager
import com.allavia.fresco.ui.font.FontManager
import com.allavia.fresco.ui.general.NavigationFragment

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Receives the map through onMapReady and camera updates through onCameraMove; the title and
 * button codes supply NavigationFragment's bar.
 */
class MapFragment : NavigationFragment(), OnMapReadyCallback, GoogleMap.OnCameraMoveListener {

    /**
     * Camera centre: read from saved state, else set to mapStartLocation, kept current by
     * onCameraMove and applied to the camera in onMapReady.
     */
    private var currentLocation: LatLng? = null
    /**
     * Read once by fetchEvents; onMapReady and runFilters dereference it with !!.
     */
    private var events: List<Event>? = null
    private lateinit var mapView: MapView
    private var googleMap: GoogleMap? = null
    /**
     * Camera centre used when no location was saved.
     */
    private var mapStartLocation: LatLng = LatLng(52.478324, -0.921163)
    /**
     * The first tap on an event's marker stores the event here; a second tap on the same event
     * opens its detail screen.
     */
    var lastSelectedEvent: Event? = null
    /**
     * Markers and circles now on the map are kept in markersList and circlesList so runFilters can
     * remove them before redrawing.
     */
    private val markerOptionsList = ArrayList<MarkerOptions>()
    private val circleOptionsList = ArrayList<CircleOptions>()
    private val markersList = ArrayList<Marker>()
    private val circlesList = ArrayList<Circle>()
    private lateinit var competitionButton: FloatingActionButton
    private lateinit var shareButton: FloatingActionButton
    private lateinit var downButton: Button
    private lateinit var upButton: Button
    private lateinit var nowButton: Button
    private lateinit var timeLabel: TextView
    /**
     * Holds the start and end of the time window; it is recreated empty in onCreateView, and
     * onSaveInstanceState writes it under FILTER_BUNDLE_KEY.
     */
    private var filter = EventFilter()

    override val rightButtonCode: Int get() = R.string.fa_gears
    override val leftButtonCode: Int get() = R.string.fa_th_list
    override val title: String get() = getString(R.string.event_map_title)

    /**
     * The three keys name entries in the saved-state Bundle.
     */
    companion object {
        private const val MIN_TIME: Long = 400
        private const val MIN_DISTANCE: Float = 1000F
        private var FILTER_BUNDLE_KEY = "FilterBundleKey"
        private var MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey"
        private var CURRENT_LOCATION_KEY = "CurrentLocationKey"
        // A BitmapDrawable comes back unchanged, so color is not applied to it. Any other drawable
        // is drawn at its intrinsic size into a new ARGB_8888 bitmap, tinted with SRC_IN so color
        // fills the drawable's opaque shape. A null drawable throws NullPointerException.
        fun drawableToBitmap(drawable: Drawable?, color: Int): Bitmap {
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            if (drawable != null) {
                val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setTint(color)
                drawable.setTintMode(PorterDuff.Mode.SRC_IN)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                return bitmap
            } else throw NullPointerException()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setUpStartLocation()
        // onSaveInstanceState stores the location as [latitude, longitude].
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_LOCATION_KEY)) {
            val location = savedInstanceState.getDoubleArray(CURRENT_LOCATION_KEY)!!
            currentLocation = LatLng(location[0], location[1])
        }
        // The MapView keeps its own state in a nested Bundle, passed to mapView.onCreate.
        var mapViewBundle: Bundle? = null
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY)
        }
        if (currentLocation == null) {
            currentLocation = mapStartLocation
        }
        // start is null here, so the first runFilters call sets the default window through
        // setTimeFilter.
        filter = EventFilter()
        val  view = inflater.inflate(R.layout.fragment_map, container, false)

        competitionButton = view.findViewById(R.id.fab1)
        shareButton = view.findViewById(R.id.fab2)
        mapView = view.findViewById(R.id.map_view)
        // onCreate must come before getMapAsync, which later delivers the map to onMapReady.
        mapView.onCreate(mapViewBundle)
        mapView.getMapAsync(this)

        downButton = view.findViewById(R.id.map_time_down_button)
        upButton = view.findViewById(R.id.map_time_up_button)
        nowButton = view.findViewById(R.id.map_time_now_button)
        timeLabel = view.findViewById(R.id.map_time_label)
        // Icons are FontAwesome glyphs rendered at size 40; they are skipped when there is no
        // context.
        context?.let {
            downButton.background = FontAwesomeManager.image(it, it.getString(R.string.fa_caret_left), 40, it.getColor(R.color.bar))
            upButton.background = FontAwesomeManager.image(it, it.getString(R.string.fa_caret_right), 40, it.getColor(R.color.bar))
            nowButton.background = FontAwesomeManager.image(it, it.getString(R.string.fa_clock_o), 40, it.getColor(R.color.light))
        }
        // Now resets the window around the current time; the left and right buttons move it 30
        // minutes back or forward.
        nowButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setTimeFilter()
            }
        })
        downButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                moveTimeFilter(-30)
            }
        })
        upButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                moveTimeFilter(30)
            }
        })

        // The map button stays hidden, though its background and icon are still set.
        val button = view.findViewById<Button>(R.id.map_button)
        button.visibility = View.GONE
        button.background = context!!.getDrawable(R.drawable.map_button_background)
        button.foreground = FontAwesomeManager.image(
            context!!, context!!.getString(R.string.fa_location_arrow),
            30, context!!.getColor(R.color.light)
        )
        setupFab()
        fetchEvents()
        return view
    }

    /**
     * The nested Bundle is put into outState before mapView writes into it, so those writes land
     * in the same object outState holds.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(FILTER_BUNDLE_KEY, filter.savedInstanceState())
        var mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle)
        }
        currentLocation?.let {
            outState.putDoubleArray(CURRENT_LOCATION_KEY, doubleArrayOf(it.latitude, it.longitude))
        }
        mapView.onSaveInstanceState(mapViewBundle)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * Takes the event list as it stands now; nothing here refreshes it later.
     */
    private fun fetchEvents() {
        events = FrescoManager.shared.events
    }

    /**
     * Both buttons get a FontAwesome icon of size 64 and the fab tint; the listeners and icons are
     * set only when a context exists.
     */
    private fun setupFab() {
        competitionButton.show()
        shareButton.show()
        context?.let {
            var icon = FontAwesomeManager.image(it, getString(R.string.fa_share), 64, it.getColor(R.color.light))
            shareButton.setImageDrawable(icon)
            shareButton.backgroundTintList = ColorStateList.valueOf(it.getColor(R.color.fab))
            shareButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    share()
                }
            })
            icon = FontAwesomeManager.image(it, getString(R.string.fa_trophy), 64, it.getColor(R.color.light))
            competitionButton.setImageDrawable(icon)
            competitionButton.backgroundTintList = ColorStateList.valueOf(it.getColor(R.color.fab))
            competitionButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    competition()
                }
            })
        }
    }

    /**
     * The dialog has only a cancel button, which dismisses it.
     */
    private fun competition() {
        val builder = AlertDialog.Builder(activity, R.style.AlertStyle)
        builder.setTitle(R.string.competition_title)
        builder.setMessage(R.string.competition_message)
        builder.setNegativeButton(R.string.cancel, null)
        val alert = builder.create()
        alert.show()
    }

    /**
     * Inside the inner let, it is the share message string. The hashtag prefix becomes the
     * subject, and the text is the prefix, a newline, then the message.
     */
    private fun share() {
        context?.let {
            it.getString(R.string.event_map_share_message).let {
                val sharingIntent = Intent(Intent.ACTION_SEND).apply { type = "text/plain" }
                val prefix = context?.getString(R.string.splash_hashtag) ?: ""
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, prefix)
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "$prefix\n$it")
                startActivity(Intent.createChooser(sharingIntent, "Share"))
            }
        }
    }

    /**
     * The lists are cleared first because a new map starts with no markers or circles.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        circleOptionsList.clear()
        circlesList.clear()
        markerOptionsList.clear()
        markersList.clear()
        if (googleMap != null) {
            this.googleMap = googleMap
            googleMap.setOnCameraMoveListener(this)
            try {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this.context!!, R.raw.mapstyle))
            } catch (e: Exception) {
                googleMap.setMapStyle(null)
            }
            val location = currentLocation
            if (location != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(location))
            }
            // clear removes map objects but not the camera position set just above; the minimum
            // zoom of 17 keeps users from zooming far out.
            googleMap.clear()
            googleMap.setMinZoomPreference(17.0f)
            googleMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker?): Boolean {
                    if (marker?.tag is Event) {
                        eventSelected(marker.tag as Event)
                    }
                    // Returning false lets the map's default marker-click handling run after
                    // eventSelected.
                    return false
                }
            })
            for (event in events!!) {
            }
            runFilters()
        }
    }

    /**
     * The marker's tag holds the event so the click listener can read it back. The return is
     * inside the radius branch, so only an event with both a point and a radius skips the last log
     * line; one with a point but no radius gets its marker and also logs "No location".
     */
    private fun addMarkers(event: Event) {
        val location = EventLocationCache.locate(event.location)
        if (location != null) {
            googleMap?.let {
                val pointLocation = location.point
                if (pointLocation != null) {
                    System.out.println("There is a point " + markersList.size)
                    val point = LatLng(pointLocation.latitude, pointLocation.longitude)
                    val marker = MarkerOptions()
                        .position(point)
                        .title(event.name)
                        .snippet(event.location)
                        .icon(BitmapDescriptorFactory.fromBitmap(marker(getString(R.string.fa_info_circle), R.color.bar)))
                        .visible(true)
                    googleMap?.addMarker(marker)?.let {
                        it.tag = event
                        markersList.add(it)
                    }
                    // CircleOptions takes the radius in metres.
                    val radius = location.radius
                    if (radius != null) {
                        val options = CircleOptions()
                            .center(point)
                            .radius(radius.toDouble())
                            .fillColor(this.context!!.getColor(R.color.circlemarker))
                            .strokeWidth(0f)
                            .visible(true)
                        circleOptionsList.add(options)
                        googleMap?.addCircle(options)?.let {
                            it.tag = event
                            circlesList.add(it)
                        }
                        return
                    }
                }
            }
        }
        System.out.println("No location " + event.location)
    }

    /**
     * Rounds down to the half hour, then spans from 30 minutes before that to 30 minutes after. At
     * 14:47:23, seconds go to zero and 47 % 30 = 17 gives 14:30, so the window is 14:00 to 15:00;
     * at 14:10 it is 13:30 to 14:30.
     */
    private fun setTimeFilter() {
        val time = Calendar.getInstance()
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)
        val minute = time.get(Calendar.MINUTE)
        time.add(Calendar.MINUTE, -(minute % 30))
        time.add(Calendar.MINUTE, -30)
        filter.start = time.time
        time.add(Calendar.MINUTE, 60)
        filter.end = time.time
        runFilters()
    }

    /**
     * 11:00 AM today, the earliest start the arrows allow.
     */
    private fun getMinTime(): Date {
        val time = Calendar.getInstance()
        time.set(Calendar.AM_PM, Calendar.AM)
        time.set(Calendar.MINUTE, 0)
        time.set(Calendar.HOUR, 11)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)
        return time.time
    }

    private fun getMaxTime(): Date {
        val time = Calendar.getInstance()
        time.set(Calendar.AM_PM, Calendar.PM)
        time.set(Calendar.MINUTE, 0)
        // 4 PM: Calendar.HOUR is the 12-hour clock value
        time.set(Calendar.HOUR, 4)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)
        return time.time
    }

    /**
     * Moves start, then end, by minutes. If start would fall before 11 AM, the window snaps to
     * 11:00–12:00; if end would pass 4 PM, it snaps to 15:00–16:00. Example: from 15:00–16:00 with
     * +30, start becomes 15:30, end 16:30 is past 16:00, so the window is reset to 15:00–16:00.
     * When start is null, only end moves.
     */
    private fun moveTimeFilter(minutes: Int) {
        val time = Calendar.getInstance()
        if (filter.start != null) {
            time.time = filter.start
            time.add(Calendar.MINUTE, minutes)
            if (time.time.before(getMinTime())) {
                filter.start = getMinTime()
                time.time = getMinTime()
                time.add(Calendar.HOUR, +1)
                filter.end = time.time
                runFilters()
                return
            } else {
                filter.start = time.time
            }
        }
        if (filter.end != null) {
            time.time = filter.end
            time.add(Calendar.MINUTE, minutes)
            if (time.time.after(getMaxTime())) {
                filter.end = getMaxTime()
                time.time = getMaxTime()
                time.add(Calendar.HOUR, -1)
                filter.start = time.time
                runFilters()
                return
            } else {
                filter.end = time.time
            }
        }
        runFilters()
    }

    /**
     * With no start, setTimeFilter sets both bounds and calls runFilters itself, and then this
     * call continues with both bounds set.
     */
    private fun runFilters() {
        if (filter.start == null) {
            setTimeFilter()
        }
        if (filter.start == null || filter.end == null) return
        // Gives labels such as "02:00 PM - 03:00 PM".
        val format = SimpleDateFormat("hh:mm aaa")
        timeLabel.text = "${format.format(filter.start)} - ${format.format(filter.end)}"
        // Removes the shown markers and circles from the map, then adds those for events that pass
        // filter.filter.
        for (each in markersList) {
            each.remove()
        }
        for (each in circlesList) {
            each.remove()
        }
        for (each in events!!) {
            if (filter.filter(each)) {
                addMarkers(each)
            }
        }
    }

    /**
     * Example: tapping event A stores A; tapping A again pushes an EventFragment for A and clears
     * the selection; tapping B between the two taps replaces A with B.
     */
    private fun eventSelected(event: Event) {
        if (event == lastSelectedEvent) {
            push(EventFragment().let {
                it.dataObject = event
                it
            })
            lastSelectedEvent = null
        } else {
            lastSelectedEvent = event
        }
    }

    override fun onCameraMove() {
        // googleMap is assigned in onMapReady before this listener is registered.
        val target = googleMap!!.cameraPosition.target
        if (currentLocation != null) {
            if (currentLocation!!.latitude == target.latitude && currentLocation!!.longitude == target.longitude) return
        }
        currentLocation = target
    }

    /**
     * Keyed by glyph text plus colour resource id, and kept for as long as the fragment exists.
     */
    private val cachedBitmaps = HashMap<String, Bitmap>()

    /**
     * markerColor is a colour resource id, resolved here to tint the callout. The glyph is drawn
     * in the light colour, in the FontAwesome typeface at size 36. x centres the glyph's bounds
     * across the bitmap; y centres it vertically and then moves it 10 pixels up.
     */
    fun marker(character: String, markerColor: Int): Bitmap {
        val key = character + markerColor.toString()
        if (cachedBitmaps.containsKey(key)) {
            return cachedBitmaps[key]!!
        }
        val textColor = context!!.getColor(markerColor)
        val textSize = 36F
        val drawable = context?.getDrawable(R.drawable.callout)
        val bitmap = drawableToBitmap(drawable, textColor)
        val canvas = Canvas(bitmap)
        val paint: Paint = Paint()
        paint.color = context!!.getColor(R.color.light)
        paint.typeface = FontManager.getTypeface(context!!, FontManager.FONTAWESOME)
        paint.textSize = textSize
        val rect = Rect()
        canvas.getClipBounds(rect)
        val cHeight: Int = rect.height()
        val cWidth: Int = rect.width()
        paint.textAlign = Paint.Align.LEFT
        paint.getTextBounds(character, 0, character.length, rect)
        val x: Float = cWidth / 2f - rect.width() / 2f - rect.left
        val y: Float = cHeight / 2f + rect.height() / 2f - rect.bottom -10
        canvas.drawText(character, x, y, paint)
        cachedBitmaps[key] = bitmap
        return bitmap
    }

    override fun onRightButtonClicked() {
        push(SettingsFragment())
    }

    override fun onLeftButtonClicked() {
        // Only a MainActivity host switches to the event list; any other host does nothing.
        if (activity is MainActivity) {
            (activity as? MainActivity)?.setFragment(MainActivity.EVENT_LIST)
        }
    }

    private fun setUpStartLocation() {
    }
}
