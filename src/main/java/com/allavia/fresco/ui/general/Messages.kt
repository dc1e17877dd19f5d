/*
 * Shows app-wide messages as custom-layout toasts built from the context stored by
 * LocalApplication, or as an indefinite snackbar. The toast calls inflate toast_custom or
 * toast_app_message, fill text_toast and text_title, and give the toast a long duration. The
 * public toasts sit at the top edge. showInfo is skipped silently when no context is stored, while
 * showError and showAppMessage need LocalApplication.onCreate to have run first.
 */
package com.allavia.fresco.ui.general

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.allavia.fresco.R

object Messages {

    fun showInfo(message: String) {
        val context = LocalApplication.context
        if (context != null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val toastView = layoutInflater.inflate(R.layout.toast_custom, null)
            // The green background sets info toasts apart from error toasts, which keep the
            // layout's own background.
            toastView.setBackgroundColor(context.getColor(R.color.green))

            toastView.findViewById<TextView>(R.id.text_toast).text = message
            toastView.findViewById<TextView>(R.id.text_title).text = context.getString(R.string.info_title)

            val toast = Toast(context)
            // The toast fills the screen width at the top, 10 pixels down, which is closer to the
            // edge than the 120 used by the error and app-message toasts.
            toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 10)
            toast.duration = Toast.LENGTH_LONG
            toast.view = toastView
            toast.show()
        }
    }

    private fun showError(activity: Activity, message: String) {
        val layoutInflater: LayoutInflater = activity.layoutInflater
        val toastView = layoutInflater.inflate(R.layout.toast_custom, null)
        val textView = toastView.findViewById<TextView>(R.id.text_toast)
        textView.text = message

        val toast = Toast(activity.applicationContext)
        // This variant is centred vertically with a 120 offset and takes its context from the
        // given activity's application context.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120)
        toast.duration = Toast.LENGTH_LONG
        toast.view = toastView
        toast.show()
    }

    fun showError(message: Int) {
        val context = LocalApplication.context
        // The resource id is resolved to text here and then handed to the String overload, so both
        // overloads show the same error toast.
        showError(context!!.getString(message))
    }

    fun showError(message: String) {
        val context: Context = LocalApplication.context!!

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val toastView = layoutInflater.inflate(R.layout.toast_custom, null)

        val textView = toastView.findViewById<TextView>(R.id.text_toast)
        textView.text = message

        val textTitleView = toastView.findViewById<TextView>(R.id.text_title)
        textTitleView.text = context.getString(R.string.error_title)

        val toast = Toast(context)
        toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 120)
        toast.duration = Toast.LENGTH_LONG
        toast.view = toastView
        toast.show()
    }

    fun showSnackbarMessage(view: View, title: String, message: String, onDismiss: () -> Unit) {
        // Title and message go on two lines; the snackbar is created with the title and then
        // setText replaces it with the combined text.
        val allMessage = "$title\n$message"
        // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or it is dismissed
        // some other way.
        val snackbar: Snackbar = Snackbar.make(view, title, Snackbar.LENGTH_INDEFINITE)
            .setAction("Clear.") { onDismiss() }
            .setText(allMessage)
        snackbar.show()
    }

    fun showAppMessage(title: String, message: String) {
        val context = LocalApplication.context!!

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val toastView = layoutInflater.inflate(R.layout.toast_app_message, null)

        val textView = toastView.findViewById<TextView>(R.id.text_toast)
        textView.text = message

        val textTitleView = toastView.findViewById<TextView>(R.id.text_title)
        textTitleView.text = title

        val toast = Toast(context)
        toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 120)
        toast.duration = Toast.LENGTH_LONG
        toast.view = toastView

        // A tap on the toast view cancels the toast before its long duration runs out.
        toastView.setOnClickListener {
            toast.cancel()
        }

        toast.show()
    }
}
