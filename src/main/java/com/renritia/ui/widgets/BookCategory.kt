/*
 * A category browser with a horizontal strip of category tabs, a gallery of books for the selected
 * tab, and a background image taken from the cover of the centred gallery item. setData fills the
 * tabs and asks BookRepository for the selected tab's books, and tapping a tab repeats that
 * request; both pass this view as the callback, so results arrive in onSuccess and go on to
 * updateGallery. Each gallery selection change and each gallery update call loadCover, which
 * prefetches the cover bitmap and draws it as the background. On detach the tab selection and
 * gallery position are reset and the background bitmap is recycled; load errors are ignored.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bitmap.BitmapUtil
import callback.DataCallback
import com.gallery.view.GalleryRecyclerView
import com.renritia.entity.Book
import com.renritia.entity.HomeBookData
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterGallery
import com.renritia.ui.adapter.AdapterTab
import listener.ImageItemListener
import app.util.BookHelper
import app.util.BookRepository
import app.util.DisplayUtil
import app.util.ImageLoader

class BookCategory : ConstraintLayout, ImageItemListener<Book?>, DataCallback<List<Book>?> {
    private var adapterTab: AdapterTab? = null
    private var galleryView: GalleryRecyclerView? = null
    private var galleryAdapter: AdapterGallery? = null
    private var image: ImageView? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_book_category, this)
        // Sizes the spacer to the status bar height so the tabs start below the status bar area.
        findViewById<View>(R.id.status_bar_space).layoutParams.height = DisplayUtil.getStatusBarHeight()
        val tabView: RecyclerView = findViewById(R.id.rv_tabs)
        tabView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // A tab tap reloads the books for that tab label, and the result comes back through this
        // view's onSuccess.
        adapterTab = AdapterTab(object : ImageItemListener<String?> {
            override fun onItemClick(tab: String?, itemView: View?, position: Int) {
                BookRepository.loadCategoryBooks(tab, this@BookCategory)
            }
        })
        tabView.adapter = adapterTab
        galleryView = findViewById(R.id.gallery_view)
        galleryView?.let {
            it.setGreyItem(false)
            it.setAlphaItem(true)
            it.setUp()
            // Each selection change swaps the background to the newly selected book's cover.
            it.setOnItemSelectedListener { position -> loadCover(position) }
        }
        galleryAdapter = AdapterGallery(null)
        galleryView?.adapter = galleryAdapter
        // This view handles item clicks, and onBookClick filters them by the selected position.
        galleryAdapter?.setOnItemClickListener(this)
        image = findViewById(R.id.iv_background)
    }

    override fun onItemClick(data: Book?, view: View?, position: Int) {
        onBookClick(data, view, position)
    }

    // Only the centred gallery item opens the book
    fun onBookClick(data: Book?, view: View?, position: Int) {
        // With no gallery view there is no selected position to compare, so the click is dropped.
        val gallery = galleryView ?: return
        if (gallery.getSelectedPosition() == position) {
            BookHelper.openBook(context, data)
        }
    }

    override fun onSuccess(data: List<Book>?) {
        updateGallery(data)
    }

    override fun onError(code: Int, error: String) {

    }

    fun updateGallery(data: List<Book>?) {
        galleryAdapter?.setData(data)
        // Falls back to index 0 when galleryView is null.
        loadCover(galleryView?.getSelectedPosition() ?: 0)
    }

    fun loadCover(index: Int) {
        // url is null when galleryAdapter is null, and it is passed to prefetch as it is.
        val url = galleryAdapter?.getCover(index)
        ImageLoader.prefetch(context, url, object : DataCallback<Bitmap> {
            override fun onSuccess(data: Bitmap) {
                BitmapUtil.setBitmap(image, data, 600)
            }

            override fun onError(code: Int, error: String) {

            }
        })
    }

    fun setData(item: HomeBookData?) {
        // The position is reset before the new tabs and books arrive, so the next loadCover starts
        // from a fresh selection.
        galleryView?.resetPosition()
        adapterTab?.submitList(item?.cateLabel)
        // The request uses whichever tab AdapterTab reports as selected after submitList; the tab
        // is null when adapterTab is null.
        BookRepository.loadCategoryBooks(adapterTab?.getSelectedItem(), this)
    }

    private fun releaseResources() {
        try {
            adapterTab?.resetSelection()
            // The drawable is read before the ImageView is cleared, so its bitmap is recycled only
            // after nothing displays it; recycling a bitmap that is still shown would make the
            // view draw a recycled bitmap.
            val drawable = image?.drawable
            image?.setImageDrawable(null)
            image?.setImageBitmap(null)
            if (drawable is BitmapDrawable) {
                drawable.bitmap?.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Placed in finally so the gallery position is reset even when clearing or recycling
            // throws.
            galleryView?.resetPosition()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseResources()
    }
}
