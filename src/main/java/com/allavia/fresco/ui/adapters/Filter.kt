/*
 * Abstract per-item predicate that carries a text value and can save its state into a Bundle;
 * hasText defaults to false.
 */
package com.allavia.fresco.ui.adapters

import android.os.Bundle

abstract class Filter<T> {

    var textValue: String = ""

    open fun hasText(): Boolean = false

    abstract fun filter(item: T): Boolean

    abstract fun savedInstanceState(): Bundle

    constructor() {

    }

    constructor(bundle: Bundle) {
    }
}
