/*
 * Base fragment that builds a scrolling form of rows with optional save and cancel buttons, and
 * lets saving happen only while validation passes. onCreateView inflates the layout and puts the
 * progress bar first. It then lets the subclass add rows through createComponents and addRow,
 * appends the buttons, and finally calls loadForm to push the editable flag down to every row.
 * Each added row gets this fragment as its form, and checkComponents enables the save button only
 * while validate() passes. showProgressBar and hideProgressBar toggle the bar together with a
 * window flag that blocks all touches, and onDetach clears that flag again.
 */
package com.allavia.fresco.ui.form

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.allavia.fresco.R
import com.allavia.fresco.ui.general.NavigationFragment

abstract class FormFragment: NavigationFragment(), Form {

    protected lateinit var layout: LinearLayout

    protected lateinit var scrollView: ScrollView

    protected lateinit var fab: FloatingActionButton

    /**
     * Built on first access, which needs an attached fragment because of context!!. The same
     * instance survives view recreation, which is why onCreateView moves it to the new layout.
     */
    val progressBar: ProgressBar by lazy {
        // the progress bar will be added in the onCreateView() method
        val bar = ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal)
        bar.isIndeterminate = true
        bar.visibility = View.GONE
        bar.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
        bar.indeterminateDrawable.setColorFilter(this.context!!.getColor(R.color.header), PorterDuff.Mode.SRC_IN)
        val progressParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        bar.layoutParams = progressParams

        bar
    }

    /**
     * Only initialized when addButtons is true; reading it otherwise throws.
     */
    lateinit var cancelButton : Button

    var okButton: Button? = null

    var isEditable: Boolean = false

    open var addButtons = true

    var onDone: (() -> Unit)? = null

    protected var rows = mutableListOf<RowCore>()

    /**
     * Clears the touch block so a fragment that leaves while the progress bar is shown does not
     * leave the activity window untouchable.
     */
    override fun onDetach() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        super.onDetach()
    }

    /**
     * A function which needs to be called once all rows have been populated.
     */
    protected open fun loadForm() {
        rows.forEach {
            it.isEditable = isEditable
        }

        // Relies on okButton having been created earlier in onCreateView; with addButtons false it
        // stays null and nothing happens.
        if (!isEditable) okButton?.visibility = View.GONE
        else okButton?.visibility = View.VISIBLE
    }

    /**
     * Check if all fields are valid. If a field is invalid, the "ok" button is disabled.
     */
    override fun checkComponents() {
        val valid = validate()

        val okButton = this.okButton
        okButton?.isEnabled = valid
    }

    protected fun addRow(row: RowCore) {
        rows.add(row)
        row.form = this
        // Remove parent
        row.view.parent?.let {
            (it as ViewGroup).removeView(row.view)
        }

        // Index -1 appends, so rows appear in call order after the progress bar; the detach above
        // is needed because a view that has a parent cannot be added to another.
        layout.addView(row.view, -1)
    }

    protected fun removeRow(row: RowCore) {
        rows.remove(row)
        layout.removeView(row.view)
    }

    /**
     * Validate the form before being saved.
     */
    open fun validate(): Boolean {
        // Stops at the first invalid row; with no rows the form counts as valid.
        rows.forEach {
            if (!it.valid()) {
                return false
            }
        }
        return true
    }

    protected abstract fun saveForm()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_form, container, false)
        scrollView = rootView.findViewById(R.id.scrollView)
        layout = scrollView.findViewById(R.id.object_layout)
        fab = rootView.findViewById(R.id.fab)
        if (progressBar.parent == null) {
            layout.addView(progressBar)
        }
        else {
            // The view was recreated: the bar still sits in the discarded layout, so it moves here.
            (progressBar.parent as ViewGroup).removeView(progressBar)
            layout.addView(progressBar)
        }

        // Rows are created after the bar and before the buttons, which fixes their position in the
        // layout.
        createComponents()

        if (addButtons) {
            // Save the values
            okButton = Button(activity)
            okButton?.text = getText(R.string.save)

            // Set the listener to save the form
            okButton?.setOnClickListener {
                saveForm()
            }

            layout.addView(okButton)

            // Cancel saving
            cancelButton = Button(activity)
            cancelButton.text = getText(R.string.cancel)

            // Set the listener to cancel the form
            cancelButton.setOnClickListener {
                cancel()
            }

            layout.addView(cancelButton)
        }

        // Must run after the buttons exist so the editable flag can show or hide the save button.
        loadForm()

        return rootView
    }

    open fun cancel() {
        pop()
    }

    protected open fun createComponents() {}

    fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
        // Blocks touches on the whole window until hideProgressBar or onDetach clears the flag.
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
    fun hideProgressBar() {
        progressBar.visibility = View.GONE
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
