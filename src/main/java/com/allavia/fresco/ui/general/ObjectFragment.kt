/*
 * A form base that holds an object of type T and reads editability from the EDITABLE_KEY argument,
 * defaulting to false; subclasses return the edited result from getModifiedObject.
 */
package com.allavia.fresco.ui.general

import android.os.Bundle
import com.allavia.fresco.ui.form.FormFragment

abstract class ObjectFragment<T> : FormFragment()
{
    var dataObject: T? = null
        set(value) {
            field = value
        }

    abstract fun getModifiedObject(): T?

    companion object {
        val EDITABLE_KEY: String = "editable"
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        isEditable = args!!.getBoolean(EDITABLE_KEY, false)
    }

}
