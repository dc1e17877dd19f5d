/*
 * Stores the application instance in a static context on creation; the context is null before
 * onCreate runs.
 */
package com.allavia.fresco.ui.general

import android.app.Application
import android.content.Context

open class LocalApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        var context: Context? = null
            private set
    }
}
