/*
 * Shows the shared event list with two toggle buttons, favourites and "on now", that change the
 * shared EventFilter and then rerun the list filters. The base class builds the list first, then
 * onViewCreated adds the buttons to the search bar. configureFilter then copies the filter's
 * current state onto them, so a filter chosen earlier shows again when the screen returns.
 * fetchList takes the events from FrescoManager.shared. Selecting an event pushes an
 * EventFragment, and the adapter's share callback sends a plain-text share intent.
 */
package com.allavia.fresco.ui.fragments

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.allavia.fresco.R
import com.allavia.fresco.model.Event
import com.allavia.fresco.model.EventFilter
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.activities.MainActivity
import com.allavia.fresco.ui.adapters.EventAdapter
import com.allavia.fresco.ui.adapters.Filter
import com.allavia.fresco.ui.adapters.ListAdapter
import com.allavia.fresco.ui.adapters.OnItemClickListener
import com.allavia.fresco.ui.font.FontAwesomeManager
import java.util.Date

class EventListFragment : ListFragment<Event>() {

    /**
     * Assigned only in onViewCreated. The click handlers and configureFilter rely on it having
     * been set.
     */
    lateinit var favouritesButton: ToggleButton
    lateinit var onNowButton: ToggleButton
    override val title: String
        get() = getString(R.string.event_list_title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val context = context

        // With no context the buttons are never built, though super.onViewCreated has already
        // fetched and filtered the list.
        if (context == null) {
            return;
        }

        val searchBar: LinearLayout = view.findViewById(R.id.search_view)

        val backgroundColour = context.getColor(R.color.bar)
        searchBar.setBackgroundColor(backgroundColour)

        val favouritesIcon: Drawable = FontAwesomeManager.image(context, context.getString(R.string.fa_heart), 32, context.getColor(R.color.light))
        favouritesButton = ToggleButton(context, favouritesIcon, context.getString(R.string.event_filter_favourite))
        // The click goes to toggleFavourites, which reads this button's current state to decide
        // the new one.
        favouritesButton.setOnClickListener { v -> toggleFavourites() }
        searchBar.addView(favouritesButton)

        val onNowIcon: Drawable = FontAwesomeManager.image(context, context.getString(R.string.fa_clock_o), 32, context.getColor(R.color.light))
        onNowButton = ToggleButton(context, onNowIcon, context.getString(R.string.event_filter_onnow))
        onNowButton.setOnClickListener { toggleOnNow() }
        searchBar.addView(onNowButton)

        searchBar.setVisibility(View.VISIBLE)

        // Must come after both buttons exist, because it writes their on state.
        configureFilter()
    }

    /**
     * Every instance returns the same shared filter, so choices survive across instances and the
     * saved bundle is not used.
     */
    override fun makeFilter(bundle: Bundle?): Filter<Event>? = EventFilter.shared
    /**
     * The adapter's share action calls back into this fragment's shareEvent.
     */
    override fun makeAdapter(listener: OnItemClickListener<Event>): ListAdapter<Event> = EventAdapter(listener).apply {
        shareEventCallback = { shareEvent(it) }
    }
    override fun fetchList() {

        list = FrescoManager.shared.events
        runFilters()
    }

    private fun shareEvent(event: Event) {

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        // When detached, the subject becomes empty, the text becomes null and no chooser is
        // started.
        val subject = context?.getString(R.string.app_name) ?: ""
        val infoText = context?.getString(R.string.event_info, event.name, event.startText)

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, infoText)
        context?.startActivity(Intent.createChooser(shareIntent, "Share Event"))
    }

    private fun configureFilter() {

        val filter = EventFilter.shared
        favouritesButton.on = filter.favourite
        onNowButton.on = filter.start != null
    }

    private fun toggleFavourites() {

        val filter = EventFilter.shared
        // The new value is the inverse of the button's state, not the filter's, and the result is
        // then mirrored back onto the button.
        filter.favourite = !favouritesButton.on
        favouritesButton.on = filter.favourite
        runFilters()
    }
    private fun toggleOnNow() {

        val filter = EventFilter.shared

        // "On now" is encoded as a non-null start, and end is always set or cleared together with
        // it.
        if (filter.start == null) {

            val now: Date = Date()
            // oneHour is 3,600,000 ms. The window runs from half an hour before now to half an
            // hour after, so at 12:00 it spans 11:30 to 12:30.
            val oneHour: Long = 1000 * 60 * 60
            val past: Date = Date(now.time - oneHour / 2)
            val future: Date = Date(now.time + (oneHour / 2))

            // The window is fixed when the button is pressed and does not move as time passes.
            filter.end = future
            filter.start = past
            onNowButton.on = true
        }
        else {
            filter.end = null
            filter.start = null
            onNowButton.on = false
        }

        runFilters()
    }

    override fun itemSelected(item: Event) {

        super.itemSelected(item)

        val eventFragment = EventFragment()
        // The chosen event reaches the detail screen through dataObject.
        eventFragment.dataObject = item
        push(eventFragment)
    }

    override val leftButtonCode: Int
        get() = R.string.fa_map

    override val rightButtonCode: Int
        get() = R.string.fa_gears

    override fun onLeftButtonClicked() {
        // Only a MainActivity host can switch to the map. Any other host ignores the click.
        if (getActivity() is MainActivity) {
            (getActivity() as? MainActivity)?.setFragment(MainActivity.EVENT_MAP)
        }
    }

    override fun onRightButtonClicked() {
        push(SettingsFragment())
    }

    /**
     * A Button that starts in the off style, with its icon drawn after the text. The owning
     * fragment sets its on state; clicking it does not change that state by itself.
     */
    class ToggleButton(val buttonContext: Context, val icon: Drawable?, val title: String) : Button(buttonContext) {

        /**
         * The setter only swaps the background drawable to match the value.
         */
        var on: Boolean = false
            set(value) {
                field = value
                if (field) {
                    background = context.getDrawable(R.drawable.toggle_button_on)
                }
                else {
                    background = context.getDrawable(R.drawable.toggle_button_off)
                }
            }

        init {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Weight 1 lets each button take an equal share of the search bar's spare width.
            params.weight = 1f
            params.setMargins(20, 0, 20, 0)

            layoutParams = params
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
            setPadding(10, 5, 5, 10)
            compoundDrawablePadding = 20
            text = title
            background = buttonContext.getDrawable(R.drawable.toggle_button_off)
        }
    }
}
