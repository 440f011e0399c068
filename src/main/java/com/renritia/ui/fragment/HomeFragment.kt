/*
 * Shows the home index as a vertical list. initView sets up the adapter and then at once asks
 * BookRepository.loadHomeIndex for the data, with the fragment as the callback. onSuccess casts
 * the result to a list of HomeBookData and submits it, and onError leaves the list as it is.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.AnyDataCallback
import app.util.BookRepository
import com.renritia.base.BaseFragment
import com.renritia.entity.HomeBookData
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome

class HomeFragment : BaseFragment(), AnyDataCallback {

    private var homeAdapter: AdapterHome? = null

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView: RecyclerView = findViewOrThrow(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        homeAdapter = AdapterHome()
        recyclerView.adapter = homeAdapter

        // Called after the adapter is attached, so the result has a place to go.
        BookRepository.loadHomeIndex(this)
    }

    private fun showBooks(books: List<HomeBookData>) {
        homeAdapter?.submitList(books)
    }

    override fun onSuccess(data: Any?) {
        showBooks(data as List<HomeBookData>)
    }

    override fun onError(code: Int, error: String) {
    }
}
