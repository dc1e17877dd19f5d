/*
 * Contract for an event source: loading with a success callback, favorite flags per event, the
 * position of an event among its same-named repeats, locations, and the loaded event list.
 */
package com.allavia.fresco.service

import com.allavia.fresco.model.Event
import com.allavia.fresco.model.EventLocation

interface FrescoService {

    fun isFavorite(event: Event): Boolean
    fun setFavorite(event: Event, isOn: Boolean)
    fun load(reload: Boolean, callback: (success: Boolean) -> Unit)
    fun related(event:Event): EventRelations

    fun activeLocations(callback: (locations: List<EventLocation>) -> Unit)

    val events: List<Event>
}
