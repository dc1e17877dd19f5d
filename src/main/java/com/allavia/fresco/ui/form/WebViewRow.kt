/*
 * Shows a String form value as HTML in a WebView that fills the width and wraps its height. A null
 * value loads nothing, so the last page stays on screen.
 */
package com.allavia.fresco.ui.form

import android.content.Context
import android.webkit.WebView
import android.widget.LinearLayout

class WebViewRow(context: Context, title: String) : Row<String>(context, title) {

    private var webView: WebView? = null

    init {
        completeConstruction()
    }

    public override fun build() {

        // webView stays null until build runs, and valueUpdated's !! needs build to have run
        // first.
        webView = WebView(context)

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(5, 10, 5, 5)
        webView!!.layoutParams = layoutParams

        contentView.addView(webView)
    }

    override fun valueUpdated() {
        super.valueUpdated()
        // With a null base URL the page loads as about:blank, so relative links and resources in
        // the HTML do not resolve.
        value?.let { html ->
            // Loaded as is, not URL-decoded, so '#' and '%' in the HTML stay text.
            webView!!.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }
}
