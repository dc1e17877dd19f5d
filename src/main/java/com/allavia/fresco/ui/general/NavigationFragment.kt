/*
 * Gives fragments default title-bar values and back-stack navigation inside an activity that may
 * hold a DrawerLayout. `active` is set true in onViewCreated and onResume and false in onPause.
 * push and pop do nothing while it is false, so no transaction starts from a paused fragment. The
 * drawer is looked up only in onViewCreated, so openDrawer and closeDrawers are no-ops before then
 * or when no view has drawerLayoutId.
 */
package com.allavia.fresco.ui.general

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.allavia.fresco.R

abstract class NavigationFragment : Fragment(),
    TitleBarSource {

    var active : Boolean = false
        private set
    /**
     * Subclasses can change this id before onViewCreated to bind a different drawer.
     */
    protected var drawerLayoutId = R.id.drawer_layout
    protected var drawerLayout: DrawerLayout? = null

    override val optionsView: Fragment? get() = null
    override val leftButtonCode: Int get() = 0
    override val rightButtonCode: Int get() = 0
    abstract override val title: String
    override var isExpanded: Boolean
        get() = false
        set(value) {}
    /**
     * This is ready only while attached to an activity, which callbacks check before touching UI.
     */
    override val isReady: Boolean get() {
        return getActivity() != null
    }
    override fun onLeftButtonClicked() {
    }
    override fun onRightButtonClicked() {
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.findViewById<DrawerLayout>(drawerLayoutId)?.let { drawerLayout = it }
        active = true
    }

    override fun onPause() {
        super.onPause()
        active = false
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    open fun childFragment(key: String?): Fragment? {
        return null
    }

    fun push(fragment: Fragment) {
        if (!active)
            return

        val activity = getActivity()
        if (activity != null) {
            val fm = activity.supportFragmentManager
            // Replacing the container that holds this fragment swaps it for the new one, and
            // addToBackStack(null) lets pop bring this fragment back.
            fm.beginTransaction().replace(this.id, fragment).addToBackStack(null).commit()
        }
    }

    protected fun pop() {
        if (!active)
            return
        hideKeyboard()
        val activity = getActivity()
        activity?.supportFragmentManager?.popBackStack()
    }

    protected fun openDrawer() {
        drawerLayout?.openDrawer(Gravity.START)
    }

    protected fun closeDrawers() {
        drawerLayout?.closeDrawers()
    }

    protected fun hideKeyboard() {
        context?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden through this fragment's own view window token, so nothing
            // happens once the view is gone.
            view?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
        }
    }
}
