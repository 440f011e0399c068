/*
 * Shows the shelf's books in a grid whose adapter has an empty-state layout. Books are reloaded
 * through BookHelper.loadPreBooks when onBookChanged fires and the first time tab index 2 resumes.
 * Both load paths pass the fragment itself as the callback, so the results reach onSuccess and go
 * to the adapter, and onError drops failures.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callback.AnyDataCallback
import app.util.BookHelper
import com.chad.library.adapter4.layoutmanager.QuickGridLayoutManager
import com.renritia.base.BaseFragment
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterBookShelf
import com.renritia.ui.widgets.BookRecommend
import com.renritia.ui.widgets.ToolsBar

/**
 * Shelf tab. It receives the loaded book list through AnyDataCallback and shows it in a three-column
 * grid.
 */
class BookshelfFragment : BaseFragment(), AnyDataCallback {

    private var bookShelfAdapter: AdapterBookShelf? = null
    /**
     * Set on the first resume of tab index 2, so that load and the recommend widget's scheduleShow
     * run once per fragment instance.
     */
    private var recommendShown = false

    override fun getLayoutId() = R.layout.fragment_bookshelf

    override fun onBookChanged() {
        super.onBookChanged()
        BookHelper.loadPreBooks(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val toolsBar: ToolsBar = findViewOrThrow(R.id.tools_bar)
        toolsBar.applyTheme()
        toolsBar.setBackVisible(false)
        toolsBar.setTitle("书架")

        val recyclerView: RecyclerView = findViewOrThrow(R.id.recycler_view)
        // Stays null when the fragment has no context yet.
        recyclerView.layoutManager = context?.let { QuickGridLayoutManager(it, 3, RecyclerView.VERTICAL, false) }
        bookShelfAdapter = AdapterBookShelf().apply {
            this.isStateViewEnable = true
            setStateViewLayout(recyclerView.context, R.layout.layout_shelf_empty)
            // The clicked item's cover ImageView is passed to openBook along with the Book.
            setOnItemClickListener { adapter, view, position ->
                BookHelper.openBook(this@BookshelfFragment.context, adapter.getItem(position) as Book, view.findViewById<ImageView>(R.id.iv_cover))
            }
            // The state view exists only after setStateViewLayout has run, so the empty text is
            // set after that call.
            stateView?.findViewById<TextView>(R.id.tv_empty)?.setText("内容空空如也～")
        }
        recyclerView.adapter = bookShelfAdapter
    }

    override fun onTabResumed(index: Int) {
        super.onTabResumed(index)
        if (2 == index && !recommendShown) {
            recommendShown = true
            BookHelper.loadPreBooks(this)
            val recommend = findViewOrThrow<BookRecommend>(R.id.book_recommend)
            recommend.scheduleShow()
        }
    }

    private fun showBooks(books: List<Book>) {
        bookShelfAdapter?.submitList(books)
    }

    override fun onSuccess(data: Any?) {
        // The callback's data is taken to be a List<Book>, and submitList replaces the adapter's
        // current items.
        showBooks(data as List<Book>)
    }

    override fun onError(code: Int, error: String) {
    }
}
