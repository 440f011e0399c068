/*
 * Lists private books in a vertical list under a status-bar mask sized to the bar's height.
 * initView sets the style, back button and adapter, then asks BookRepository for private books
 * with this activity as the callback. onSuccess casts the result and submits it, while onError
 * does nothing, so a failed load leaves the list empty.
 */
package com.renritia.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.AnyDataCallback
import com.renritia.base.BaseActivity
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterPrivateBook
import app.util.BookHelper
import app.util.BookRepository
import app.util.DisplayUtil

class PrivateBookActivity : BaseActivity(), AnyDataCallback {
    var adapter: AdapterPrivateBook? = null

    override fun getLayoutId() = R.layout.activity_private_book

    override fun initView(savedInstanceState: Bundle?) {
        applyStatusBarStyle()
        val statusBarHeight = DisplayUtil.getStatusBarHeight()

        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }

        val statusBarMask = findViewById<View>(R.id.statusBar)
        // Changes the height on the existing layout params, so the view must already carry params
        // from the layout.
        statusBarMask.layoutParams.height = statusBarHeight

        val recyclerView = findViewById<RecyclerView>(R.id.bookList)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = AdapterPrivateBook()
        // The handler reads the item from the lambda's adapter argument and passes that row's own
        // cover image.
        adapter?.setOnItemClickListener { adapter, view, position ->
            BookHelper.openBook(
                context,
                adapter.getItem(position), view.findViewById<ImageView>(R.id.idUpperL0)
            )
        }
        recyclerView.adapter = adapter

        // Results arrive in onSuccess or onError on this activity.
        BookRepository.loadPrivateBooks(false, this)
    }

    /**
     * Errors are dropped with no message or retry.
     */
    override fun onError(code: Int, error: String) {}

    override fun onSuccess(data: Any?) {
        // A null result passes the cast as null, and a non-list result would throw
        // ClassCastException.
        showBooks(data as List<Book>?)
    }

    fun showBooks(data: List<Book>?) {
        adapter?.submitList(data)
    }
}
