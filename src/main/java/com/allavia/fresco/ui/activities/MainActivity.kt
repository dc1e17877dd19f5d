/*
 * Main screen that registers a list fragment and a map fragment under integer ids and shows the
 * map first. Any event key passed with the launching intent is handed to the shown fragment.
 * Switching goes through setFragment, which only acts for registered ids while the activity is in
 * its lifecycle.
 */
package com.allavia.fresco.ui.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.allavia.fresco.R
import com.allavia.fresco.ui.fragments.EventListFragment
import com.allavia.fresco.ui.fragments.MapFragment
import com.allavia.fresco.ui.general.TitledActivity

class MainActivity : TitledActivity() {

    private val fragments  = HashMap<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {

        // These layout and view ids are assigned before super.onCreate runs.
        this.layoutId = R.layout.activity_main

        this.frameId = R.id.frame_layout

        this.progressBarId = R.id.main_progress

        this.menuLayoutId = R.id.menu_layout

        titleBarId = R.layout.title_bar

        super.onCreate(savedInstanceState)

        // Fragments must be registered before setFragment, because unknown ids are ignored.
        resetFragments()

        // The key is null when the launching intent carries no event key.
        val extraKey  = if (intent.hasExtra(OPEN_EVENT_KEY))
            intent.getStringExtra(OPEN_EVENT_KEY)
        else
            null

        setFragment(EVENT_MAP, extraKey)
    }

    override fun onStart() {
        super.onStart()
    }

    private fun resetFragments() {
        addFragment(EVENT_LIST, EventListFragment())

        addFragment(EVENT_MAP, MapFragment())
    }

    private fun addFragment(fragmentId: Int, fragment: Fragment) {
        fragments[fragmentId] = fragment
    }

    fun setFragment(fragmentId: Int, extraValue: String? = null) {
        // Does nothing for an unregistered id or while isInLifecycle is false.
        if (fragments.containsKey(fragmentId) && isInLifecycle) {
            val f = fragments[fragmentId]
            if (f != null) {

                // Passes the fragment and the extra value on to the setFragment overload that
                // takes a Fragment.
                setFragment(f, extraValue)
            }
        }
    }


    companion object {
        var EVENT_LIST =  1
        var EVENT_MAP =  2

        val OPEN_EVENT_KEY = "OpenEventKey"
    }

}
