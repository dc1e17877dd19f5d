/*
 * Shows a read-only detail screen for one Event. createComponents builds an image header and a
 * stack of rows in the base fragment's layout, and loadForm later fills them from dataObject. The
 * floating action button flips the event's favourite flag through FrescoManager.shared and swaps
 * its heart icon. The right toolbar button shares the event's name and start text through a system
 * chooser. createComponents must run before loadForm, because the rows and imageView are lateinit
 * and are only assigned there.
 */
package com.allavia.fresco.ui.fragments

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.allavia.fresco.R
import com.allavia.fresco.model.Event
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.font.FontAwesomeManager
import com.allavia.fresco.ui.form.HeaderRow
import com.allavia.fresco.ui.form.LabelRow
import com.allavia.fresco.ui.general.ObjectFragment

import java.text.SimpleDateFormat

class EventFragment : ObjectFragment<Event>() {

    companion object {
        /**
         * Shared by every instance; the pattern gives a 12-hour clock with an AM/PM marker, for
         * example 02:05 PM.
         */
        private val timeFormat = SimpleDateFormat("hh:mm aaa")
    }
    private lateinit var nameRow: HeaderRow
    private lateinit var groupRow: HeaderRow
    private lateinit var locationRow: LabelRow
    private lateinit var timeRow: LabelRow
    private lateinit var descriptionRow: LabelRow

    /**
     * Fallback picture, used as the placeholder while a remote image loads and whenever no image
     * can be resolved.
     */
    val defaultImageId = R.drawable.fresco

    private lateinit var imageView: ImageView

    override val title: String
        get() = getString(R.string.event_title)

    override val leftButtonCode: Int = R.string.fa_caret_left
    override val rightButtonCode: Int = R.string.fa_upload

    override fun saveForm() {

    }

    override fun getModifiedObject(): Event? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        addButtons = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun loadForm() {
        dataObject?.let { event ->
            context?.let { context ->
                nameRow.value = event.name
                groupRow.value = event.group
                locationRow.value = event.location
                timeRow.title = getString(R.string.event_time_title, timeFormat.format(event.startTime))
                // Timestamps are in milliseconds and the division truncates to whole minutes. For
                // example, 9:00 to 10:35 gives 95 minutes, split into 1 hour and 35 minutes, and
                // shown as "1 h 35 m". A 45-minute event has a zero hour part and shows as "45 m",
                // and 5 minutes shows as "05 m".
                val minutes = (event.endTime.time - event.startTime.time) / 1000 / 60
                val minutesPart = minutes % 60
                val hoursPart = minutes / 60
                val desc = when (hoursPart) {
                    0L -> String.format("%02d m", minutesPart)
                    else -> String.format("%d h %02d m", hoursPart, minutesPart)
                }
                timeRow.value = desc
                descriptionRow.value = event.description

                // The icon is refreshed from the stored favourite state each time the form loads.
                configureFab(FrescoManager.shared.isFavorite(event))

                val imgName = event.image
                var loaded = false

                // An empty name skips the lookup and falls through to the default image.
                if (imgName.isNotEmpty()) {
                    // Prefer a bundled drawable with that name, then a remote URL
                    val imgId = context
                            .resources
                            ?.getIdentifier(imgName.toLowerCase(), "drawable", context.packageName ?: "error")
                            ?: 0

                    // getIdentifier returns 0 when no drawable with the lowercased name exists in
                    // this package.
                    if (imgId > 0) {
                        Glide.with(this).load(imgId).centerCrop().into(imageView)
                        loaded = true
                    } else if (imgName.startsWith("http")) {
                        Glide.with(this).load(imgName).placeholder(defaultImageId).centerCrop().into(imageView)
                        loaded = true
                    }

                }

                // Covers empty names and names that are neither a bundled drawable nor a URL.
                if (!loaded) {
                    Glide.with(this).load(defaultImageId).centerCrop().into(imageView)
                }
            }
        }
    }

    private fun setupFab() {
        // The button is shown even without a context, but its tint and click handler are only set
        // when a context is attached.
        this.fab.show()
        context?.let { context ->
            this.fab.backgroundTintList = ColorStateList.valueOf(context.getColor(R.color.fab))
            fab.setOnClickListener {
                changeFavourite()
            }
        }
    }

    override fun createComponents() {
        context?.let { context ->

            isEditable = false
            // isEditable is cleared first, so it is already false while the base method runs.
            super.createComponents()

            setupFab()

            imageView = ImageView(context)
            // Full width and a fixed height of 400 pixels; it is added to layout before any row,
            // so it sits at the top.
            imageView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.adjustViewBounds = false
            layout.addView(imageView)

            nameRow = HeaderRow(context, "", View.TEXT_ALIGNMENT_CENTER).apply {
                headerColor = context.getColor(R.color.dark)
                textColor = context.getColor(R.color.light)
            }
            addRow(nameRow)

            groupRow = HeaderRow(context, "", View.TEXT_ALIGNMENT_CENTER).apply {
                textColor = context.getColor(R.color.light)
            }
            addRow(groupRow)

            groupRow.headerColor = context.getColor(R.color.header)

            locationRow = LabelRow(context, getString(R.string.event_location_title))
            addRow(locationRow)

            // Created with an empty title; loadForm later sets the title to the formatted start
            // time.
            timeRow = LabelRow(context, "")
            addRow(timeRow)

            // The description row hides its title and shows only the text, aligned to the start.
            descriptionRow = LabelRow(context, "").apply {
                setTitleVisibility(View.GONE)
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                labelView.setTextColor(context.getColor(R.color.bar))
            }
            addRow(descriptionRow)
        }
    }

    fun configureFab(isFavourite: Boolean) {
        // Shows an outlined heart when the event is not a favourite and a filled heart when it is,
        // drawn at size 64.
        val iconResId = if (!isFavourite) R.string.fa_heart_o else R.string.fa_heart
        context?.let { context ->
            val icon = FontAwesomeManager.image(context, getString(iconResId), 64, color = context.getColor(R.color.light))
            fab.setImageDrawable(icon)
        }
    }

    fun changeFavourite() {
        dataObject?.let { event ->
                val isFav = !FrescoManager.shared.isFavorite(event)
                FrescoManager.shared.setFavorite(event, isFav)
                configureFab(isFav)
        }
    }

    private fun shareTapped() {
        dataObject?.let { event ->
            val intent = Intent(Intent.ACTION_SEND)

            intent.type = "text/plain"
            // The subject falls back to an empty string when no context is attached; the text
            // extra has no such fallback.
            intent.putExtra(Intent.EXTRA_SUBJECT, context?.getString(R.string.splash_hashtag) ?: "")
            intent.putExtra(Intent.EXTRA_TEXT, context?.getString(R.string.event_info, event.name, event.startText))

            startActivity(Intent.createChooser(intent, "Share Event"))
        }
    }

    override fun onLeftButtonClicked() {
        pop()
    }

    override fun onRightButtonClicked() {
        shareTapped()
    }

}
