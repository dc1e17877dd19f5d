package com.allavia.fresco.model

import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date

data class Event(

        /**
         * Event name / title
         */
        @SerializedName("Name")
        var name: String,

        /**
         * Group the event belongs to / related
         */
        @SerializedName("Group")
        var group: String,

        /**
         * Event location name
         */
        @SerializedName("Location")
        var location: String,

        /**
         * General description
         */
        @SerializedName("Description")
        var description: String,

        /**
         * Event image
         */
        @SerializedName("Image")
        var image: String,

        /**
         * Event group image
         */
        @SerializedName("GroupImage")
        var groupImage: String,

        /**
         * Event URL
         */
        @SerializedName("url")
        var url: String,

        /**
         * HH:mm start time
         */
        @SerializedName("Start")
        var startText: String,

        /**
         * HH:mm end time
         */
        @SerializedName("End")
        var endText: String
) {

    /**
     * Start time, on the current day
     */
    val startTime: Date
        get() = this.dateTime(this.startText)

    /**
     * End time, on the current day
     */
    val endTime: Date
        get() = this.dateTime(this.endText)

    // region Private

    /**
     * Convert string to a local date, on the current day
     */
    private fun dateTime(from: String): Date {
        // current date components
        val calendar = Calendar.getInstance()

        val now = Date()
        calendar.time = now

        // string components: expected HH:mm
        val components = from.split(":")

        // Without a colon the current time is returned unchanged, seconds and milliseconds
        // included.
        if (components.size < 2) {
            // fallback, return now
            return now
        }

        // A non-numeric part such as "ab:cd" throws NumberFormatException. Parts after the second
        // are ignored, so "10:30:15" gives 10:30:00.
        val hour = components[0].toInt()
        val minute = components[1].toInt()

        // hour, minute, zero seconds
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        // Calendar is lenient by default, so "25:00" rolls over to 01:00 on the next day.
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)

        // zero milliseconds
        calendar.set(Calendar.MILLISECOND, 0)

        // "09:30" gives today at 09:30:00.000 in the default time zone.
        return calendar.time
    }

    // endregion
}
