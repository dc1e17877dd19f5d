package com.allavia.fresco.model

/**
 * Dictionary of event locations by name
 */
class EventLocationCache {

    companion object {

        /**
         * The active dictionary lookup by event location name
         */
        var locations: Map<String, EventLocation> = mapOf()
            private set

        /**
         * Creates a dictionary by name from a list of {@link EventLocation}.
         */
        fun initialise(locations: List<EventLocation>) {
            val map = hashMapOf<String, EventLocation>()

            for (location in locations) {
                // With duplicate names, the last location in the list wins.
                map[location.name] = location
            }

            // Replaces the whole map at once; an empty list leaves no locations.
            this.locations = map
        }

        /**
         * @return An {@link EventLocation} from a name or null if not available
         */
        fun locate(name: String): EventLocation? {
            // Unknown names give null.
            return this.locations[name]
        }
    }
}
