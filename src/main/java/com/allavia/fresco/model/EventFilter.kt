package com.allavia.fresco.model

import android.os.Bundle
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.adapters.Filter
import java.util.Date

/**
 * Main filter model
 */
data class EventFilter(

        /**
         * Optional event start time
         */
        var start: Date? = null,

        /**
         * Optional event end time
         */
        var end: Date? = null,

        /**
         * Whether to filter by favourite items only
         */
        var favourite: Boolean = false

): Filter<Event>() {

    /**
     * @return Whether an {@link Event} matches the filter
     */
    override fun filter(t: Event): Boolean {
        // check favourite
       val favourite = if (this.favourite) {
            FrescoManager.shared.isFavorite(t)
        } else {
            true
        }

        // check dates
        val start = this.start
        val end = this.end

        var dates = false

        // Overlap test needs both bounds. Comparisons are strict, so an event ending exactly at
        // start is excluded.
        if (start != null && end != null) {
            dates = t.endTime.after(start)
                    && t.startTime.before(end)
        } else if (favourite) {
            // With a bound missing, the result rests only on the favourite check, which is true
            // when favourites are not filtered.
            dates = true
        }

        return favourite && dates
    }

    /**
     * @return Empty bundle
     */
    override fun savedInstanceState(): Bundle {
        return Bundle()
    }

    companion object {

        /**
         * An unrestricted, shared instance
         */
        var shared = EventFilter()
    }
}
