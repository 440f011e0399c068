/*
 * Shows Book covers as gallery tiles on a plain RecyclerView adapter. It keeps the list reference
 * itself, and one optional ImageItemListener receives taps with the book, the view and the
 * position.
 */
package com.renritia.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renritia.base.BaseViewHolder
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import listener.ImageItemListener
import app.util.ImageLoader

class AdapterGallery(internal var data: List<Book>?) :
    RecyclerView.Adapter<AdapterGallery.ViewHolder>() {
    private var clickListener: ImageItemListener<Book?>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gallery, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is captured at bind time; when no listener is set, a tap does nothing.
        holder.itemView.setOnClickListener { clickListener?.onItemClick(getItem(position), it, position) }
        ImageLoader.loadCenterCrop(holder.getThumbnail(), getItem(position)?.cover)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so nothing is drawn until setData supplies books.
        return data?.size ?: 0
    }

    fun getItem(position: Int): Book? {
        // Returns null only when the list itself is null; a position outside a non-null list is
        // not checked here.
        return data?.get(position)
    }

    fun getCover(position: Int): String? {
        // A position past the end, or any position of a null list, yields an empty string, not
        // null. For example, with 3 books, position 3 gives "".
        return if ((data?.size ?: 0) > position) data?.get(position)?.cover else {
            ""
        }
    }

    fun setData(entities: List<Book>?) {
        this.data = entities
        // The whole data set is reported as changed, so every visible tile is rebound.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val thumbnail = findView<ImageView>(R.id.iv_cover)

        fun getThumbnail(): ImageView {
            return thumbnail
        }
    }

    fun setOnItemClickListener(listener: ImageItemListener<Book?>?) {
        this.clickListener = listener
    }
}
