/*
 * Base screen for a searchable, filterable RecyclerView list. Subclasses supply the adapter, an
 * optional filter and fetchList. fetchList fills list and calls runFilters, which keeps the items
 * the filter accepts and hands them to the adapter. onCreateView creates the filter and adapter,
 * and onViewCreated calls fetchList afterwards, so runFilters works only once the view exists.
 * Typed search text goes into the filter, and the filter's state is saved in the instance bundle
 * and offered back to makeFilter.
 */
package com.allavia.fresco.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allavia.fresco.R
import com.allavia.fresco.ui.adapters.Filter
import com.allavia.fresco.ui.adapters.ListAdapter
import com.allavia.fresco.ui.adapters.OnItemClickListener
import com.allavia.fresco.ui.general.NavigationFragment
import com.allavia.fresco.ui.general.TitleBarSource

abstract class ListFragment<T>: NavigationFragment(), TitleBarSource, SearchView.OnQueryTextListener {

    companion object {

        /**
         * Key under which the filter's own bundle is stored in the saved instance state.
         */
        private var FILTER_BUNDLE_KEY: String = "FilterBundleKey"
    }

    override val leftButtonCode: Int
        get() = 0

    override val rightButtonCode: Int
        get() = 0

    abstract override val title: String

    protected abstract fun fetchList()

    abstract fun makeAdapter(listener: OnItemClickListener<T>): ListAdapter<T>
    protected open fun makeFilter(bundle: Bundle?): Filter<T>? = null

    protected var list: List<T>? = null
    private var filteredList: List<T>? = null
    protected var filter: Filter<T>? = null

    private lateinit var adapter: ListAdapter<T>
    private lateinit var searchView: View
    private lateinit var listView: RecyclerView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The bundle is null on first creation, and each subclass decides whether to restore from
        // it.
        filter = makeFilter(savedInstanceState?.getBundle(FILTER_BUNDLE_KEY))

        val view = inflater.inflate(R.layout.fragment_recycler_list, container, false)

        // Because of the safe cast, a search_view that is not a SearchView gets no query listener.
        searchView = view.findViewById(R.id.search_view)
        (searchView as? SearchView)?.setOnQueryTextListener(this)
        listView = view.findViewById(R.id.recycler_list_view)
        listView.requestFocus()

        listView.setLayoutManager(LinearLayoutManager(activity))

        adapter = makeAdapter(object : OnItemClickListener<T> {
            override fun onItemClick(item: T) {
                itemSelected(item)
            }
        })

        // When the view is recreated, the last filtered result is shown at once, before fetchList
        // runs again.
        val list = filteredList

        if (list != null) {
            adapter.setData(list)
        }
        listView.setAdapter(adapter)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        fetchList()
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        val filter = filter
        if (filter != null) {
            val bundle = filter.savedInstanceState()
            outState.putBundle(FILTER_BUNDLE_KEY, bundle)
        }
    }

    override fun onLeftButtonClicked() {}
    override fun onRightButtonClicked() {}

    protected open fun runFilters() {

        // With no filter, filteredList is list itself. In both branches list must already be
        // non-null.
        filteredList = if (filter == null) {
            list
        } else {
            list!!.filter {
                // Comparing to true treats a missing filter or a null result as rejecting the
                // item.
                filter?.filter(it) == true
            }
        }

        adapter.setData(filteredList!!)
        adapter.notifyDataSetChanged()
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        val lowercaseText = newText.toLowerCase()
        // Requires a filter. For example, typing "Jazz" stores "jazz", lowercased with the default
        // locale, and refilters at once.
        filter!!.textValue = lowercaseText
        runFilters()
        return false
    }

    /**
     * Overrides call super so that the search field gives up focus when an item is chosen.
     */
    open fun itemSelected(item: T) {
        searchView.clearFocus()
    }
}
