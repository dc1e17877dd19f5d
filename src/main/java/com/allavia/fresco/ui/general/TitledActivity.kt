/*
 * Hosts content fragments in a frame below a custom window title bar, and lets the fragment in
 * that frame, when it implements TitleBarSource, supply the title, the left and right icon buttons
 * and an optional collapsible options panel. Subclasses set the layout and view ids before
 * onCreate runs, because onCreate inflates layoutId and titleBarId and looks up the bar's views.
 * Both fragment attachment and back-stack changes pass the current fragment to
 * checkTitledFragment. Assigning titleBarSource there calls setupSource, which redraws the bar.
 * The progress callback shows a progress bar and blocks touches on the window while it is visible.
 */
package com.allavia.fresco.ui.general

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.allavia.fresco.R
import com.allavia.fresco.ui.font.FontAwesomeManager

public open class TitledActivity : ProgressBarState.Monitor, AppCompatActivity() {
    /**
     * Container id for content fragments. Only fragments placed in this container can drive the
     * title bar.
     */
    protected var frameId: Int = 0
    protected var titleBarId: Int = R.layout.title_bar
    protected var layoutId: Int = 0
    protected var menuLayoutId: Int = 0
    protected var progressBarId: Int = 0
    private var activeFragment: Fragment? = null
    private var activeOptionsFragment: Fragment? = null
    private var titleView: TextView? = null
    private var rightButtonView: ImageView? = null
    private var leftButtonView: ImageView? = null
    private var activityShowing: Boolean = false
    private var backstackListener: FragmentManager.OnBackStackChangedListener? = null
    public var isInLifecycle: Boolean = false; private set
    /**
     * Local copy of the source's expansion flag. toggleExpanded flips it, and resetOptionsFragment
     * reads it.
     */
    private var isExpanded: Boolean = false
    /**
     * Captured from the options container in onCreate and reapplied when the panel expands. It is
     * only initialized when that container exists, which the guard in resetOptionsFragment
     * matches.
     */
    lateinit internal var layoutParams: ViewGroup.LayoutParams

    public var titleBarSource: TitleBarSource? = null
        set(tbs) {
            field = tbs
            if (titleView != null && rightButtonView != null) {
                setupSource()
            }
        }

    companion object {
        /**
         * Argument key under which setFragment passes its extra value to the content fragment.
         */
        val EXTRA = "ExtraKey"
    }

    /**
     * Placeholder swapped into the options container to clear whatever panel it held.
     */
    class EmptyFragment : Fragment() {
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until a later setProgress(false)
     * clears the flag.
     */
    override fun setProgress(showing: Boolean) {
        activityShowing = showing

        val progressBar = findViewById<ProgressBar>(progressBarId)

        if (activityShowing) {
            progressBar.visibility = View.VISIBLE
            // block touches while the progress bar is showing
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            progressBar.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Produces one of two states. A missing or not-ready source resets the bar to the app name,
     * hides both buttons and clears the options. A ready source sets the title and icons. A button
     * code of 0 means that button has no icon of its own.
     */
    protected fun setupSource() {
        if (titleBarSource != null) {
            if (titleBarSource!!.isReady) {
                titleView!!.text = titleBarSource!!.title

                val rb = titleBarSource!!.rightButtonCode
                if (rb == 0) {
                    rightButtonView?.visibility = View.INVISIBLE
                } else {
                    rightButtonView?.visibility = View.VISIBLE
                    val drawable = FontAwesomeManager
                            .image(this, getString(rb), 32, getColor(R.color.light))
                    //set light color
                    drawable.mutate()
                    drawable.setColorFilter(getColor(R.color.light),
                            PorterDuff.Mode.SRC_ATOP)
                    rightButtonView?.setImageDrawable(drawable)
                }

                val lb = if (titleBarSource != null) titleBarSource!!.leftButtonCode else 0
                // With no left button code, the left button becomes the options toggle. Its
                // visibility and caret icon are then decided by resetOptionsFragment from the
                // source's optionsView and expansion flag.
                if (lb == 0) {
                    leftButtonView?.visibility = View.INVISIBLE
                    activeOptionsFragment = titleBarSource!!.optionsView
                    isExpanded = titleBarSource!!.isExpanded
                    resetOptionsFragment()
                } else {
                    leftButtonView?.visibility = View.VISIBLE
                    var drawable = FontAwesomeManager
                            .image(this, getString(lb), 32, getColor(R.color.light))
                    drawable.mutate()
                    drawable.setColorFilter(getColor(R.color.light),
                            PorterDuff.Mode.SRC_ATOP)
                    leftButtonView?.setImageDrawable(drawable)
                }
                // Returning here skips the fallback reset below, which is only for an absent or
                // not-ready source.
                return
            }
        }
        //reset titlebar back
        titleView!!.setText(R.string.app_name)
        rightButtonView?.visibility = View.INVISIBLE
        leftButtonView?.visibility = View.INVISIBLE
        activeOptionsFragment = null
        resetOptionsFragment()
    }


    /**
     * The order matters: requestWindowFeature must come before setContentView, and the custom
     * title layout is set after the content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        isInLifecycle = true;
        ProgressBarState.register(this);

        //activity show custom title
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        //set custom view
        setContentView(layoutId)
        //set custom title bar
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleBarId)

        titleView = findViewById<TextView>(R.id.title)
        titleView!!.setTextAppearance(R.style.BarTitle)
        rightButtonView = findViewById<ImageView>(R.id.right_button)
        rightButtonView?.setOnClickListener { v -> rightButtonClicked(v) }

        leftButtonView = findViewById<ImageView>(R.id.left_button)
        leftButtonView?.setOnClickListener { v -> leftButtonClicked(v) }

        // menuLayoutId is optional. Without that view, layoutParams stays uninitialized, and
        // resetOptionsFragment leaves the options alone.
        val optionView = findViewById<View?>(menuLayoutId)
        if (optionView != null) {
            layoutParams = optionView.getLayoutParams()
        }
        // After a push or pop, this looks up the fragment now in the frame so the title bar
        // follows back navigation.
        backstackListener = object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                val fr = supportFragmentManager
                        .findFragmentById(frameId)
                checkTitledFragment(fr)
            }
        }
        supportFragmentManager.addOnBackStackChangedListener(backstackListener as FragmentManager.OnBackStackChangedListener)

    }

    override fun onDestroy() {
        super.onDestroy();

        if (backstackListener != null)
            supportFragmentManager.removeOnBackStackChangedListener(backstackListener!!);

        ProgressBarState.unregister(this)
        isInLifecycle = false;
    }



    /**
     * The new state is written back to the source, so a later setupSource restores the same
     * expansion. Without a source, only the local flag changes and nothing is redrawn.
     */
    protected fun toggleExpanded() {
        isExpanded = !isExpanded
        if (titleBarSource != null) {
            titleBarSource!!.isExpanded = isExpanded
            resetOptionsFragment()
        }
    }

    /**
     * For example, with an options fragment and isExpanded true, this shows the caret-down icon,
     * puts the options fragment in the container and restores its layout params. With isExpanded
     * false, it shows the caret-right icon and an EmptyFragment. With no options fragment, it
     * hides the left button and clears the container.
     */
    protected fun resetOptionsFragment() {
        val id = menuLayoutId
        // Without an options container there are no options to show or clear.
        if (findViewById<View?>(id) == null) return

        val fr = activeOptionsFragment
        if (fr != null) {
            val stringId = if (isExpanded) R.string.fa_caret_down else R.string.fa_caret_right
            leftButtonView!!.visibility = View.VISIBLE
            val drawable = FontAwesomeManager
                    .image(this, getString(stringId), 50, getColor(R.color.light))
            leftButtonView!!.setImageDrawable(drawable)

            val transaction = supportFragmentManager.beginTransaction()
            if (isExpanded) {
                transaction.replace(id, fr)
            } else {
                transaction.replace(id, EmptyFragment())
            }
            transaction.commit()
            val view = findViewById<View>(id)
            if (isExpanded)
                view.setLayoutParams(layoutParams)
        } else {
            leftButtonView?.visibility = View.INVISIBLE

            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(id, EmptyFragment())
            transaction.commit()
        }
    }

    /**
     * Fragments outside frameId, such as the options panel, are ignored, so they never replace the
     * bar's source. A non-TitleBarSource fragment in the frame resets the bar.
     */
    protected fun checkTitledFragment(fr: Fragment?) {
        if (fr != null && fr.getId() == frameId) {
            if (fr is TitleBarSource) {
                titleBarSource = fr
            } else
                titleBarSource = null
        }
    }

    /**
     * Ignored when f is already added or already active. f must be a NavigationFragment, otherwise
     * the cast below throws. The back stack is emptied, f replaces the frame's contents, and an
     * optional child for extraValue is pushed on top, so Back returns to f.
     */
    protected fun setFragment(f: Fragment, extraValue: String?) {
        if (!f.isAdded() && f != activeFragment) {
            activeFragment = f

            //no fragment for parameter values, use arguments
            if (extraValue != null) {

                // pass the extra value through to the content fragment
                val args = Bundle()
                args.putString(EXTRA, extraValue)
                f.setArguments(args)
            } else
                f.setArguments(null)

            //clear all back records
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            //now replace
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(frameId, f)
            transaction.commit()

            val sub = (f as NavigationFragment).childFragment(extraValue)
            if (sub != null) {
                val subTran = supportFragmentManager.beginTransaction()
                subTran.replace(frameId, sub).addToBackStack(null)
                subTran.commit()

            }
        }
    }

    /**
     * Re-applies the bar from the last fragment given to setFragment.
     */
    protected fun refreshTitleBar() {
        checkTitledFragment(activeFragment)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        checkTitledFragment(fragment)
    }

    fun rightButtonClicked(v: View) {
        if (titleBarSource != null)
            titleBarSource!!.onRightButtonClicked()
    }

    /**
     * A source with a left button code handles the click itself. Otherwise the click expands or
     * collapses the options panel.
     */
    fun leftButtonClicked(v: View) {
        if (titleBarSource != null) {
            if (titleBarSource!!.leftButtonCode != 0)
                titleBarSource!!.onLeftButtonClicked()
            else
                toggleExpanded()
        }
    }

}
