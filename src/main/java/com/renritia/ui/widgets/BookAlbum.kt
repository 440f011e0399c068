/*
 * Shows one book as a card with its cover, title, categories and an optional VIP badge, and opens
 * that book when tapped. The four-argument constructor inflates a static or an animated layout
 * depending on shutAnimation, then sets a click listener that reads the book field at click time,
 * so a tap before bindBook passes a null book to BookHelper.openBook. bindBook stores the book,
 * sets or clears the badge, and fills the text and rounded cover only for a non-null book.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.anythink.core.common.ui.component.RoundImageView
import com.renritia.entity.Book
import com.renritia.entity.Category
import com.renritia.jetbrains.R
import app.util.BookHelper
import app.util.ImageLoader

class BookAlbum : ConstraintLayout {
    constructor(context: Context) : this(context, false)
    constructor(context: Context, shutAnimation: Boolean) : this(context, null, shutAnimation)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, false)
    constructor(context: Context, attrs: AttributeSet?, shutAnimation: Boolean) : this(context, attrs, 0, shutAnimation)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, shutAnimation: Boolean) : super(context, attrs, defStyleAttr) {
        // Both layouts must contain iv_cover, iv_vip, tv_title and tv_category, because bindBook
        // and the click listener look them up by id without null checks.
        val layoutId = if (shutAnimation) R.layout.view_book_album_static else R.layout.view_book_album
        LayoutInflater.from(context).inflate(layoutId, this)
        setOnClickListener {
            BookHelper.openBook(context, book, it.findViewById<ImageView>(R.id.iv_cover))
        }
    }

    /**
     * Each title is followed by a space, so categories "A" and "B" give "A B " with a trailing
     * space; a null or empty list gives an empty string.
     */
    fun joinCategories(category: List<Category>?): String {
        val result = StringBuilder()
        category?.forEach {
            result.append(it.title).append(" ")
        }
        return result.toString()
    }

    private var book: Book? = null

    fun bindBook(book: Book?, showVip: Boolean = false) {
        this.book = book
        val vipTagView: ImageView = findViewById(R.id.iv_vip)
        // Resource id 0 clears the badge, so a reused album drops an earlier VIP icon when showVip
        // is false.
        val vipIcon: Int = if (showVip) R.mipmap.ic_vip else 0
        vipTagView.setImageResource(vipIcon)
        // A null book leaves the previous title, categories and cover on screen; only the badge is
        // reset.
        book?.let {
            findViewById<TextView>(R.id.tv_title).text = it.title
            findViewById<TextView>(R.id.tv_category).text = joinCategories(it.category)
            val cover = findViewById<RoundImageView>(R.id.iv_cover)
            cover.setNeedRadiu(true)
            cover.setRadiusInDip(6)
            ImageLoader.loadRounded(cover, it.cover)
        }
    }
}
