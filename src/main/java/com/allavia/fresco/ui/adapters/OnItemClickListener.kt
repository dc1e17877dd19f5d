/*
 * Single-method callback that receives the clicked item, so a Kotlin lambda can be used for it.
 */
package com.allavia.fresco.ui.adapters

fun interface OnItemClickListener<T> {
    fun onItemClick(item: T)
}
