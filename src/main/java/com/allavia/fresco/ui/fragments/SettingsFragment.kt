/*
 * Builds the settings screen as form rows in two sections: app entries for the privacy policy and
 * reloading events, and an info-note entry plus a website link. Each row's click listener routes
 * to a private handler. The privacy row pushes an HTML view fragment. The reload row shows the
 * progress bar and calls FrescoManager.shared.load(true), hiding the bar in the callback. The info
 * row opens a dialog and the website row opens a browser. The left button pops the back stack, and
 * saveForm does nothing.
 */
package com.allavia.fresco.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.allavia.fresco.R
import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.ui.font.FontAwesomeManager
import com.allavia.fresco.ui.form.FormFragment
import com.allavia.fresco.ui.form.HeaderRow
import com.allavia.fresco.ui.form.LabelRow

class SettingsFragment : FormFragment()
{
    override val title: String
        get()
        {
            return getString(R.string.settings_title)
        }
    override val leftButtonCode: Int
        get()
        {
            return R.string.fa_caret_left
        }

    override fun createComponents()
    {
        isEditable = true
        // The rows here are fixed, so no add buttons are placed on the form.
        addButtons = false
        addRow(HeaderRow(context!!, getString(R.string.settings_app_section_title)))
        var row = LabelRow(context!!, getString(R.string.settings_privacy_policy_title))
        row.setOnClickListener { privacyTapped() }
        addRow(row)
        row = LabelRow(context!!, getString(R.string.settings_reload_events_title))
        row.setOnClickListener { reloadEventsTapped() }
        addRow(row)
        addRow(HeaderRow(context!!, getString(R.string.settings_infonote_section_title)))
        row = LabelRow(context!!, getString(R.string.settings_infonote_title))
        addRow(row)
        // The accessory is a Font Awesome info-circle glyph, 20 in size, tinted with the header
        // colour, which marks this row as opening an explanation.
        row.setAccessoryImage(FontAwesomeManager.image(context!!, getString(R.string.fa_info_circle), 20, context!!.getColor(R.color.header)))
        row.setOnClickListener { infoNoteTapped() }
        // The row's label text is also the address that websiteTapped parses, so this string
        // resource must hold a full URL that Uri.parse can read.
        row = LabelRow(context!!, getString(R.string.settings_infonote_website))
        addRow(row)
        row.setOnClickListener { websiteTapped() }
    }

    private fun infoNoteTapped() {
        // The dialog has only a cancel button with a null listener, so tapping it just dismisses
        // the dialog.
        val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertStyle)
        dialogBuilder.setTitle(R.string.info_title)
        dialogBuilder.setMessage(R.string.settings_infonote_info)
        dialogBuilder.setNegativeButton(R.string.cancel, null)
        dialogBuilder.create().show()
    }

    private fun websiteTapped() {
        context?.let {
            // The same string resource shown as the row label is used as the URL; the block runs
            // whenever the fragment still has a context.
            it.getString(R.string.settings_infonote_website)?.let {
                val browserIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(it))
                // This goes through the nullable activity, so nothing is started if the fragment
                // has lost its activity between the tap and this call.
                activity?.startActivity(browserIntent)
            }
        }
    }

    override fun onLeftButtonClicked() {
        // pop is ignored while this fragment is not active, and it hides the keyboard before
        // popping.
        pop()
    }

    override fun loadForm() {
        super.loadForm()
    }

    private fun reloadEventsTapped()
    {
        showProgressBar()
        // The callback can arrive after the user has left. Hide the bar only while attached, so
        // no UI is touched on a dead fragment; hiding it needs no fragment transaction, so it
        // also runs once state is saved.
        FrescoManager.shared.load(true) {
            if (isReady && !isDetached) {
                hideProgressBar()
            }
        }
    }

    private fun privacyTapped()
    {
        val fragment = HtmlViewFragment()
        // The file name and title are set before push, so the new fragment already has them when
        // its transaction is committed.
        fragment.dataFileName = "html/privacy.html"
        fragment.titleId = R.string.settings_privacy_title
        // push does nothing unless this fragment is active, so a tap during pause is dropped.
        push(fragment)
    }

    /**
     * There is nothing to persist, because every settings action takes effect on tap.
     */
    override fun saveForm()
    {
    }

}
