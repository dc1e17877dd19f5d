/*
 * Loads festival events and locations from two JSON URLs through RemoteData, keeps the events
 * sorted by start time, and stores favorites in AppPreferences. load fetches events first and
 * locations only after that, filling EventLocationCache before it reports success. events and
 * related read the list that load kept, so they return empty results until events have loaded.
 */
package com.allavia.fresco.service

import com.allavia.fresco.model.Event
import com.allavia.fresco.model.EventLocation
import com.allavia.fresco.model.EventLocationCache
import com.allavia.fresco.utility.RemoteData
import com.allavia.lbf2018.ui.general.AppPreferences
import java.net.URL
import java.text.SimpleDateFormat

class LocalFrescoService : FrescoService {

    private var loadedEvents: List<Event> = emptyList()

    /**
     * Only hours and minutes go into favorite keys, so the date part of startTime does not change
     * a key.
     */
    private val timeFormatter = SimpleDateFormat("HH:mm")

    val eventURL = URL("https://data.example/bucket/raw/master/festivals/fresco/events.json")

    val locationURL = URL("https://data.example/bucket/raw/master/festivals/fresco/locations.json")

    private val remoteEvents: RemoteData<Event> = RemoteData(eventURL, "events", Event::class.java)

    private var remoteLocations: RemoteData<EventLocation> = RemoteData(locationURL, "locations", EventLocation::class.java)

    // Preference key identifying an event by name and start time
    private fun key(event: Event):String {

        // For example, "Jazz" starting at 19:30 gives the key "Jazz-19:30".
        return event.name + "-" + timeFormatter.format(event.startTime)
    }

    override fun isFavorite(event: Event): Boolean {
        val shared = AppPreferences.shared
        if (shared is AppPreferences) {
            // An unset key counts as not a favorite.
            return shared.getBoolean(key(event), false)
        }
        return false
    }

    override fun setFavorite(event: Event, isOn: Boolean) {
        val shared = AppPreferences.shared
        if (shared is AppPreferences) {
            shared.setBoolean(key(event), isOn)
        }
    }

    override fun load(reload: Boolean, callback: (success: Boolean) -> Unit) {

        // reload forces a remote fetch; otherwise the saved copy is requested.
        val source = if (reload) RemoteData.DataSource.remote else  RemoteData.DataSource.saved

        remoteEvents.fetch(source) { data, error ->
            if (data == null || error != null) {
                callback(false)
            } else {
                // Sorting by start time here means related counts repeats in chronological order.
                loadedEvents = data.sortedBy { it.startTime }

                // The inner callback shadows data and error with the locations result.
                remoteLocations.fetch(source) { data, error ->
                    if (data == null || error != null) {
                        callback(false)
                    }
                    else {

                        // The cache is filled before callback(true), so callers can read locations
                        // once success is reported.
                        EventLocationCache.initialise(data!!)

                        callback(true)
                    }
                }
            }
        }
    }

    override fun related(event: Event): EventRelations {
        val related = events.filter { it.name == event.name }
        // This is -1 when no same-named event has the same start time, which makes the returned
        // index 0.
        val i =  related.indexOfFirst { it.startTime == event.startTime }
        // For same-named events at 18:00, 20:00 and 22:00, the one at 20:00 has index 1, so this
        // returns EventRelations(2, 3).
        return EventRelations(i+1, related.size)
    }

    override fun activeLocations(callback: (List<EventLocation>) -> Unit) {

    }

    override val events: List<Event>
        get() {
            return loadedEvents
        }

}
