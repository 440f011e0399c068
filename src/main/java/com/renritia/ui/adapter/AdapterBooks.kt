/*
 * Renders each Book in an item_book row by handing the whole item to the BookAlbum view, which
 * does all of the binding; this adapter sets no views itself.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.BookAlbum

class AdapterBooks : BaseQuickAdapter<Book, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Book?) {
        // A null item is passed on as null.
        holder.getView<BookAlbum>(R.id.book_album).bindBook(item, true)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_book, parent)
    }
}
