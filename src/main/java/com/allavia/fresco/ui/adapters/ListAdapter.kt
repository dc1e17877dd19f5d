/*
 * Generic RecyclerView adapter base that holds the item list and an optional click listener.
 * onBindViewHolder hands the item at each position, together with the listener, to the holder's
 * bind, which wires a click on the whole row. Subclasses supply onCreateViewHolder and may
 * override setData to reshape the list.
 */
package com.allavia.fresco.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class ListAdapter<T> : RecyclerView.Adapter<ListAdapter.ItemViewHolder<T>> {

    var context: Context? = null

    protected var list: List<T> = mutableListOf()

    var clickListener: OnItemClickListener<T>?


    abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T>

    constructor(clickListener: OnItemClickListener<T>?) {
        this.clickListener = clickListener
    }

    override fun onBindViewHolder(holder: ItemViewHolder<T>, position: Int) {
        val item = list[position]
        holder.bind(item, this.clickListener)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    open fun setData(list: List<T>) {
        this.list = list
    }

    open class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(item: T, listener: OnItemClickListener<T>?) {
            // With a null listener the click handler from an earlier bind stays in place.
            listener?.let { clickListener ->
                itemView.setOnClickListener { clickListener.onItemClick(item) }
            }
        }

        fun onItemSelected() {
            // Highlight for a selected row, removed by onItemClear.
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        fun onItemClear() {
            // A fully transparent colour removes the highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
