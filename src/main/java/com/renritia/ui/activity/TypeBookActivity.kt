/*
 * Lists the books of one type, named by the "type" extra, which serves as both the toolbar title
 * and the key for BookRepository.loadMoreBooks. Results come back through onSuccess, which casts
 * them and submits them to the adapter. onError ignores failures, leaving the list as it was.
 */
package com.renritia.ui.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.AnyDataCallback
import com.renritia.base.BaseActivity
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterTypeBook
import com.renritia.ui.widgets.ToolsBar
import app.util.BookHelper
import app.util.BookRepository

class TypeBookActivity : BaseActivity(), AnyDataCallback {
    var adapter: AdapterTypeBook? = null

    override fun getLayoutId() = R.layout.activity_type_book

    override fun initView(savedInstanceState: Bundle?) {
        applyStatusBarStyle()

        val toolsBar = findViewById<ToolsBar>(R.id.toolsBar)
        // Null when the extra is missing, and passed on unchanged to both the title and the query.
        val type = intent.getStringExtra("type")
        toolsBar.setTitle(type)
        toolsBar.setOnToolsBarListener(object : ToolsBar.OnBackListener {
            override fun onBack() = finish()
        })

        val recyclerView = findViewById<RecyclerView>(R.id.bookList)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = AdapterTypeBook()
        // Opens the tapped book, passing the cover image found inside the clicked row.
        adapter?.setOnItemClickListener { adapter, view, position ->
            BookHelper.openBook(
                context,
                adapter.getItem(position), view.findViewById<ImageView>(R.id.idUpperL0)
            )
        }
        recyclerView.adapter = adapter

        // This activity is the callback, so the books arrive in onSuccess.
        BookRepository.loadMoreBooks(type, this)
    }

    /**
     * Failures are ignored with no message or retry.
     */
    override fun onError(code: Int, error: String) {}

    override fun onSuccess(data: Any?) {
        // A null result passes through as a null list, and any other non-list type would throw
        // ClassCastException.
        showBooks(data as List<Book>?)
    }

    fun showBooks(data: List<Book>?) {
        adapter?.submitList(data)
    }
}
