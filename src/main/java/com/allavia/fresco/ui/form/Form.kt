/*
 * Declares the single hook a form exposes for rechecking its components.
 */
package com.allavia.fresco.ui.form

interface Form {

    fun checkComponents()
}
