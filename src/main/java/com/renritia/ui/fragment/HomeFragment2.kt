/*
 * Loads the comic index into a vertical list whose state view holds a LoadingView, and drives that
 * view through each request. It calls showLoading before every BookRepository.loadIndexItems call,
 * hide on success, and showError with the message on failure. A retry from the LoadingView comes
 * in through onRefresh, which repeats the same show-and-load steps.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.AnyDataCallback
import app.util.BookRepository
import com.renritia.base.BaseFragment
import com.renritia.entity.CartoonIndexItem
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome2
import com.renritia.ui.widgets.LoadingView

/**
 * Home variant whose loading view lives in the state view layout. LoadingView calls onRefresh
 * to retry.
 */
class HomeFragment2 : BaseFragment(), AnyDataCallback, LoadingView.OnRefreshListener {

    private var indexAdapter: AdapterHome2? = null
    override fun getLayoutId() = R.layout.fragment_home2

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView: RecyclerView = findViewOrThrow(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        indexAdapter = AdapterHome2().apply {
            this.isStateViewEnable = true
            setStateViewLayout(recyclerView.context, R.layout.layout_home_loading)
        }
        recyclerView.adapter = indexAdapter

        // The LoadingView is looked up in the state view each time rather than kept in a field. It
        // exists only once setStateViewLayout has run.
        indexAdapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)?.setOnRefreshListener(this)
        indexAdapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)?.showLoading()
        BookRepository.loadIndexItems(this)
    }

    private fun showBooks(books: List<CartoonIndexItem>) {
        // The loading view is hidden before the items are submitted.
        indexAdapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)?.hide()
        indexAdapter?.submitList(books)
    }

    override fun onError(code: Int, error: String) {
        // The message from the repository is shown as it arrives.
        indexAdapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)?.showError(error)
    }

    override fun onRefresh() {
        indexAdapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)?.showLoading()
        BookRepository.loadIndexItems(this)
    }

    override fun onSuccess(data: Any?) {
        showBooks(data as List<CartoonIndexItem>)
    }
}
