/*
 * Abstract base for form rows: a RelativeLayout that holds a content LinearLayout, filled by the
 * subclass's build(), and an optional accessory image at the right end. Subclass constructors call
 * completeConstruction(), which lays out the views, calls build(), and marks the row built so that
 * later value changes update the display. A new value is compared with the current one, checked
 * against the rule set, and shown with a light or red background. changedValue also fires
 * onRowChanged or onRowInvalid and asks the owning form, held weakly, to recheck its components.
 */
package com.allavia.fresco.ui.form

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.allavia.fresco.R
import java.lang.ref.WeakReference
import java.util.LinkedHashSet

abstract class Row<DataType : Comparable<DataType>?> : RelativeLayout, RowCore {
    private var weakForm: WeakReference<Form>? = null
    protected val titleStyle = R.style.subheading
    protected val textStyle = R.style.body
    private var built = false
    var accessoryImage: ImageView? = null
        private set
    /**
     * Ordered set of validation rules; the rule classes compare equal by a fixed hash, so at most
     * one instance of each kind is kept.
     */
    protected var rules: MutableSet<Rule<DataType>> = LinkedHashSet();
    protected var activity: Activity? = null

    protected constructor(activity: Activity, title: String) : super(activity) {
        this.activity = activity
        this.title = title
    }

    protected constructor (context: Context, title: String) : super(context) {
        this.title = title
    }

    protected constructor (context: Context, attrs: AttributeSet) : super(context, attrs)

    var title: String? = null
        set(value) {
            field = value
            titleView?.text = value
        }

    private var _value: DataType? = null
    var value: DataType?
        get() = _value
        set(newvalue) {
            // A value equal by identity or compareTo is ignored, so setting the same value again
            // redraws nothing.
            if (!isValueEqual(newvalue)) {
                this._value = newvalue

                // Before completeConstruction finishes only the stored value changes; the display
                // catches up when construction ends.
                if (built) {
                    valueUpdated()
                    valueOk(valid())
                }
            }
        }


    var onRowChanged: ((newValue: DataType?) -> Unit)? = null
    var onRowInvalid: ((oldValue: DataType?) -> Unit)? = null

    protected var titleView: TextView? = null
    lateinit var contentView: LinearLayout
        protected set

    override var isEditable = true
        set(value) {
            field = value
            statusUpdated()
        }

    /**
     * GONE removes the row from layout rather than just making it invisible.
     */
    var isHidden = false
        set(hidden) {
            if (hidden) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            field = hidden
        }

    /**
     * Held through a WeakReference, so reading it gives null once the form has been garbage
     * collected.
     */
    override var form: Form?
        get() = weakForm?.get()
        set(value) {
            weakForm = when (value) {
                null -> null
                else -> WeakReference(value)
            }
        }

    override val view: View
        get() = this

    /**
     * A fresh rule instance can remove the stored one because NotNullableRule equality depends
     * only on its fixed hash.
     */
    fun setNullable(value: Boolean) {
        val nullableRule = NotNullableRule<DataType>();
        if (!value) {
            rules.add(nullableRule);
        } else {
            rules.remove(nullableRule);
        }

        valueOk(valid());
    }

    fun setAccessoryImage(drawable: Drawable?) {
        if (drawable == null) {
            accessoryImage?.visibility = View.GONE
        } else {
            accessoryImage?.visibility = View.VISIBLE
            accessoryImage?.setImageDrawable(drawable)
        }
    }

    /**
     * Stops at the first rule that returns a message; with no rules the result is true.
     */
    override fun valid(): Boolean {
        var validates = true;

        val iterRule = rules.iterator();
        do {
            if (!iterRule.hasNext()) {
                break;
            }

            val rule = iterRule.next();

            if (rule.validate(value) == null) {
                continue;
            }

            validates = false;
        } while (validates);

        return validates;
    }

    protected fun completeConstruction() {
        val outerContainer = RelativeLayout(context)
        outerContainer.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(outerContainer)

        // Both ids are made up front so contentView can be placed left of the accessory image
        // before that image exists.
        val primaryId = generateViewId()
        val accessoryId = generateViewId()

        contentView = LinearLayout(context)
        contentView.id = primaryId
        // Raw pixels; replaced by preferredHeight after build().
        contentView.minimumHeight = 40
        val innerParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        innerParams.addRule(RelativeLayout.CENTER_VERTICAL)
        innerParams.addRule(RelativeLayout.LEFT_OF, accessoryId)

        contentView.layoutParams = innerParams
        outerContainer.addView(contentView)

        this.layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        setBackgroundColor(context.getColor(R.color.light))

        // Runs once contentView exists, so subclasses can add to it, but before the accessory
        // image exists and before built is set.
        build()

        accessoryImage = ImageView(context)
        accessoryImage?.visibility = View.GONE
        accessoryImage?.id = accessoryId;

        val scale = context.resources.displayMetrics
        val sizePixels = toPixels(30, scale);

        val accessoryParams = LayoutParams(sizePixels, sizePixels)
        accessoryParams.addRule(RelativeLayout.CENTER_VERTICAL)
        accessoryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        accessoryParams.setMarginEnd(15);
        contentView.minimumHeight = preferredHeight
        accessoryImage?.layoutParams = accessoryParams

        outerContainer.addView(accessoryImage)

        built = true

        // Lets a subclass show a value that was set before construction finished.
        valueUpdated()
    }

    protected fun valueOk(ok: Boolean) {
        if (ok) {
            setBackgroundColor(context.getColor(R.color.light))
        } else {
            setBackgroundColor(context.getColor(R.color.red))
        }
    }

    /**
     * Entry point for edits from the row's own views: stores the value, fires one callback
     * depending on validity, then lets the form recheck.
     */
    protected fun changedValue(newvalue: DataType?) {
        if (!isValueEqual(newvalue)) {
            value = newvalue;
            val isValid = valid()
            if (isValid) {
                triggerValueChanged()
            } else {
                triggerValueInvalid()
            }

            valueOk(isValid)
            form?.checkComponents()
        }
    }

    /**
     * True for the same reference or when compareTo returns 0; one null and one non-null value
     * gives false.
     */
    protected fun isValueEqual(testValue: DataType?): Boolean {
        return when {
            _value === testValue -> true
            _value != null && testValue != null -> {
                _value?.compareTo(testValue!!) == 0
            }
            else -> false
        }
    }

    protected fun triggerValueChanged() {
        onRowChanged?.invoke(value)
    }

    protected fun triggerValueInvalid() {
        onRowInvalid?.invoke(value)
    }

    protected abstract fun build()

    protected open fun statusUpdated() {}

    protected open fun valueUpdated() {}

    val preferredHeight: Int
        get() = 60

    companion object {
        /**
         * Converts density-independent pixels to whole pixels, truncating; for example 30 dp at
         * density 2.0 gives 60.
         */
        fun toPixels(dp: Int, metrics: DisplayMetrics): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).toInt()
        }
    }
}
