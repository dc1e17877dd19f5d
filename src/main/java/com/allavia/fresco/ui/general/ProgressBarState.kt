/*
 * Routes progress on and off to one registered Monitor. Registering or unregistering first turns
 * off the current monitor's progress. setProgress calls made while none is registered are dropped.
 */
package com.allavia.fresco.ui.general

import android.util.Log

object ProgressBarState
{
    private var monitor: Monitor? = null

    fun register(m: Monitor)
    {
        monitor?.setProgress(false)
        monitor = m
    }

    fun unregister(m: Monitor)
    {
        if (m !== monitor)
            Log.i("ProgressBarState", "Monitor doesn't match")
        monitor?.setProgress(false)
        monitor = null
    }

    fun setProgress(on: Boolean)
    {
        monitor?.setProgress(on)
    }

    interface Monitor
    {
        fun setProgress(on: Boolean)
    }
}
