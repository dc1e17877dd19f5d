/*
 * Shows events in a RecyclerView, with a header row carrying a start-time label placed before each
 * group of events. setEvents (also reached through setData) builds that mixed list, and
 * getItemViewType tells headers from events by their empty description. onCreateViewHolder sets
 * each holder's layout once for its view type and passes it the share callback and context. bind
 * then fills an event row with its duration, icon, first description line, favourite heart and
 * performance count, the last two read from FrescoManager.shared.
 */
package com.allavia.fresco.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.allavia.fresco.R
import com.allavia.fresco.model.Event
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.font.FontAwesomeManager

import java.util.Calendar
import java.util.Date
import java.util.Locale

class EventAdapter(clickListener: OnItemClickListener<Event>) : ListAdapter<Event>(clickListener) {

    /**
     * Copied into each holder only when it is created, so holders that already exist keep whatever
     * value was set before them.
     */
    var shareEventCallback: ((Event) -> Unit)? = null

    /**
     * Any item with an empty description counts as a header, both here and in getItemViewType, so
     * such items are left out of this list.
     */
    val events: List<Event>
        get() {
            return list.filter { it.description.isNotEmpty() }
        }

    fun setEvents(events: List<Event>) {
        // A header row (empty description) is inserted whenever the start time advances
        val list = mutableListOf<Event>()
        // Holds the start time of the previous event, so each event is compared only with the one
        // just before it.
        var date: Date? = null
        events.forEach { event ->
            if (date == null || date!!.before(event.startTime)) {
                // bind shows a header's name in headerView, and the empty description marks the
                // item as a header.
                list.add(Event(event.startText, "", "", "", "", "", "", "", ""))
            }
            date = event.startTime
            list.add(event)
        }
        this.list = list
    }

    override fun setData(list: List<Event>) {
        this.setEvents(list)
    }

    override fun getItemViewType(position: Int): Int {
        return if (list[position].description.isEmpty()) {
            EVENT_HEADER
        } else {
            EVENT_CELL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListAdapter.ItemViewHolder<Event> {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_event, parent, false)
        val vh = ItemViewHolder(view)
        // RecyclerView reuses a holder only for the same view type, so the visibility set here
        // still holds on every later bind.
        vh.configure(viewType)
        vh.shareEventCallback = this.shareEventCallback
        vh.context = parent.context
        return vh
    }

    class ItemViewHolder(itemView: View) : ListAdapter.ItemViewHolder<Event>(itemView) {

        var shareEventCallback: ((Event) -> Unit)? = null
        /**
         * Size handed to FontAwesomeManager.image for the share and heart icons.
         */
        val imageSize = 20
        var context: Context? = null

        var viewType = EVENT_CELL
        val defaultImageId = R.drawable.fresco

        val headerView: TextView = itemView.findViewById(R.id.row_event_header)
        val nameView: TextView = itemView.findViewById(R.id.row_event_name)
        val lengthView: TextView = itemView.findViewById(R.id.row_event_length)
        val locationView: TextView = itemView.findViewById(R.id.row_event_location)
        val iconView: ImageView = itemView.findViewById(R.id.row_event_icon)
        val shareButton: Button = itemView.findViewById(R.id.row_event_share_button)
        val performanceView: TextView = itemView.findViewById(R.id.row_event_performance)
        val statusButton: Button = itemView.findViewById(R.id.row_event_status_button)
        val bar: View = itemView.findViewById(R.id.row_event_bar)
        val descriptionText: TextView = itemView.findViewById(R.id.row_event_description)

        /**
         * The status button starts with a filled heart until bind sets it from the event's
         * favourite state.
         */
        init {
            val context = itemView.context
            if (context != null) {
                shareButton.background = FontAwesomeManager.image(context, context.getString(R.string.fa_share), imageSize, context.getColor(R.color.bar))
                statusButton.background = FontAwesomeManager.image(context, context.getString(R.string.fa_heart), imageSize, context.getColor(R.color.bar))
            }
        }

        /**
         * For an event row only the header is hidden, and the other views keep the visibility set
         * in the layout.
         */
        fun configure(viewType: Int) {
            if (viewType == EVENT_HEADER) {
                headerView.visibility = View.VISIBLE
                nameView.visibility = View.GONE
                lengthView.visibility = View.GONE
                locationView.visibility = View.GONE
                iconView.visibility = View.GONE
                shareButton.visibility = View.GONE
                statusButton.visibility = View.GONE
                descriptionText.visibility = View.GONE
                bar.visibility = View.GONE
                performanceView.visibility = View.GONE
            } else {
                headerView.visibility = View.GONE
            }
            this.viewType = viewType
        }

        override fun bind(item: Event, listener: OnItemClickListener<Event>?) {
            super.bind(item, listener)
            if (viewType == EVENT_HEADER) {
                headerView.text = item.name
            } else {
                nameView.text = item.name
                locationView.text = item.location

                val cal = Calendar.getInstance()
                cal.time = item.startTime
                val startTime = cal.timeInMillis
                cal.time = item.endTime
                // Example: a start of 10:00 and an end of 11:30 give 5400 s, then 90 minutes and 1
                // hour, which shows as "1:30".
                val seconds = (cal.timeInMillis - startTime) / 1000
                val minutes = seconds / 60
                val hours = minutes / 60
                lengthView.text = String.format("%d:%02d", hours, minutes % 60)
                var found = false
                val image = item.image
                // First the lowercased image name is looked up as a drawable in the app package,
                // where 0 means no match. If that fails, a value starting with "http" is loaded as
                // a URL with the default image as placeholder. In every other case the default
                // image is used.
                if (image.isNotEmpty()) {
                    val pkgName = context?.packageName ?: "error"
                    val resId = context?.resources?.getIdentifier(image.lowercase(Locale.getDefault()), "drawable", pkgName) ?: 0
                    if (resId > 0) {
                        Glide.with(context!!).load(resId).centerCrop().into(iconView)
                        found = true
                    } else if (image.startsWith("http")) {
                        Glide.with(context!!).load(image).placeholder(defaultImageId).centerCrop().into(iconView)
                        found = true
                    }
                }

                if (!found) {
                    Glide.with(context!!).load(defaultImageId).centerCrop().into(iconView)
                }
                val text = item.description
                // Only the text before the first newline is shown in the row.
                descriptionText.text = (text.split("\n").firstOrNull() ?: text)


                val isFavourite = FrescoManager.shared.isFavorite(item)
                // An outlined heart marks an event that is not a favourite, and a filled heart
                // marks a favourite.
                if (!isFavourite) setButtonIcon(statusButton, R.string.fa_heart_o) else setButtonIcon(statusButton, R.string.fa_heart)
                shareButton.setOnClickListener { shareEvent(item) }
                statusButton.setOnClickListener { statusButtonTapped(item) }


                val relation = FrescoManager.shared.related(item)
                // The count is hidden when the event has only one related performance. Otherwise
                // it shows this one's index and the total.
                if (relation.total == 1) {
                    performanceView.visibility = View.GONE
                } else {
                    performanceView.visibility = View.VISIBLE
                    performanceView.text = context?.getString(R.string.event_row_performances, relation.index, relation.total)
                }
            }
        }

        fun setButtonIcon(button: Button, imageId: Int) {
            val context = itemView.context
            if (context != null) {
                button.background = FontAwesomeManager.image(context, context.getString(imageId), imageSize, context.getColor(R.color.bar))
            }
        }

        fun shareEvent(event: Event) {
            shareEventCallback?.invoke(event)
        }

        fun statusButtonTapped(event: Event) {
            // Reads the current state and inverts it, sets the matching icon, then stores the new
            // value.
            val isFavourite = !FrescoManager.shared.isFavorite(event)
            if (isFavourite) setButtonIcon(statusButton, R.string.fa_heart)
            else setButtonIcon(statusButton, R.string.fa_heart_o)
            FrescoManager.shared.setFavorite(event, isFavourite)
        }
    }

    companion object {
        /**
         * View-type ids returned by getItemViewType and checked in configure and bind.
         */
        val EVENT_HEADER = 0
        var EVENT_CELL = 1
            private set
    }

}
