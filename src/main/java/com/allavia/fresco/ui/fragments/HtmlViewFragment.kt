/*
 * Shows a bundled asset file, named by dataFileName, as HTML in a single WebViewRow form row,
 * titled by the string resource titleId. getHtml reads the whole asset into a string. Any failure,
 * including an unset file name, leaves the page empty. Saving does nothing, and the left button
 * pops the screen.
 */
package com.allavia.fresco.ui.fragments

import com.allavia.fresco.R
import com.allavia.fresco.ui.form.FormFragment
import com.allavia.fresco.ui.form.WebViewRow
import java.io.InputStream

class HtmlViewFragment : FormFragment() {

    /**
     * Must be set to a string resource before title is read.
     */
    var titleId: Int = 0
    var dataFileName: String? = null


    private fun getHtml(): String {

        var html = ""
        val context = getContext()
        if (context != null) {
            try {
                // A null name throws here, is caught below and gives an empty page.
                val dataFileName = dataFileName!!
                val inputStream: InputStream = context.assets.open(dataFileName)
                // The buffer size comes from available() and is filled by one read. String(buffer)
                // decodes with the platform default charset.
                val size: Int = inputStream.available()
                val buffer = ByteArray(size)

                inputStream.read(buffer)
                inputStream.close()

                html = String(buffer)
            }
            catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        return html
    }


    override val title: String
        get() = getString(titleId)

    override fun createComponents() {

        val context = getContext()

        if (context == null) {
            return
        }

        isEditable = true
        addButtons = false

        // The row starts empty and gets its value from getHtml once it is built.
        addRow(WebViewRow(context, "").apply {
            value = getHtml()
        })
    }

    override fun loadForm() {

        super.loadForm()
    }

    override fun saveForm() {
    }

    override val leftButtonCode: Int
        get() = R.string.fa_caret_left

    override fun onLeftButtonClicked() {
        pop()
    }
}
