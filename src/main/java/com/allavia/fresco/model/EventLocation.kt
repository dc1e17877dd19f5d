/*
 * Describes a named event location whose coordinates, radius and outline points may each be
 * absent.
 */
package com.allavia.fresco.model

data class EventLocation(
        val name: String,
        val latitude: Double?,
        val longitude: Double?,
        val radius: Double?,
        val points: List<EventPoint>?
) {

    /**
     * @return The center point, if available
     */
    val point: EventPoint?
        get() {
            // Both coordinates are needed, so latitude 51.5 with a null longitude gives null.
            if (this.latitude != null && this.longitude != null) {
                return EventPoint(this.latitude, this.longitude)
            }
            return null
        }
}
