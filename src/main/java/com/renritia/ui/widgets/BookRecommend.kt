/*
 * A "guess you like" section that lays out BookAlbum cards in a FlexboxLayout. Books come either
 * through scheduleShow, which asks BookRepository for other books after a delay and receives them
 * in onSuccess, or directly through setData. setData also sets dataSet, after which every new
 * album is built with shutAnimation true and uses the static layout. Each fill replaces the
 * earlier cards, and load errors are ignored.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import callback.DataCallback
import com.google.android.flexbox.FlexboxLayout
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import app.util.BookRepository
import app.util.DisplayUtil

class BookRecommend : ConstraintLayout, DataCallback<List<Book>?> {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_book_recommend, this)
        view.findViewById<TextView>(R.id.tv_title).text = "猜你喜欢"
    }

    /**
     * Never reset once set to true, and passed as shutAnimation to every album created after that.
     */
    private var dataSet = false

    override fun onSuccess(data: List<Book>?) {
        showBooks(data)
    }

    override fun onError(code: Int, error: String) {

    }

    fun scheduleShow(delay: Long = 0) {
        BookRepository.loadOtherBooks(this, delay)
    }

    fun showBooks(data: List<Book>?) {
        populateBooks(data)
    }


    fun populateBooks(books: List<Book>?) {
        val view = findViewById<FlexboxLayout>(R.id.flex_books)
        // Clearing first makes repeated calls replace the cards; a null list leaves the section
        // empty.
        view.removeAllViews()
        if (null != books) {
            val sideMargin: Int = DisplayUtil.dp2px(3f)
            val bottomMargin: Int = DisplayUtil.dp2px(14f)
            val screenWidth: Int = DisplayUtil.getScreenWidth()
            // Three books per row
            val albumWidth: Int = (screenWidth - DisplayUtil.dp2px(44f)) / 3
            for (book in books) {
                val album = BookAlbum(view.context, dataSet)
                val lp: ViewGroup.MarginLayoutParams = ConstraintLayout.LayoutParams(albumWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(sideMargin, 0, sideMargin, bottomMargin)
                view.addView(album, lp)
                // Bound after it is added, with showVip left at false, so no VIP badge is shown.
                album.bindBook(book)
            }
        }
    }

    fun setData(data: List<Book>?) {
        dataSet = true
        populateBooks(data)
    }
}
