/*
 * Drives the home book list: each HomeBookData row is routed by its itemCategory to one of three
 * registered view types, which are a column of book albums, a category block drawn by
 * CategoryDelegate, or a fixed image entry. The init block registers the three listeners and then
 * the type resolver. The adapter asks the resolver for a row's type, builds the matching holder
 * once through onCreate, and reuses that holder through onBind.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtil
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.google.android.flexbox.FlexboxLayout
import com.renritia.base.BaseViewHolder
import com.renritia.entity.HomeBookData
import com.renritia.jetbrains.R
import com.renritia.ui.activity.PrivateBookActivity
import com.renritia.ui.activity.TypeBookActivity
import com.renritia.ui.widgets.BookAlbum
import com.renritia.ui.widgets.BookCategory

/**
 * 首页适配器
 * 分块类型：栏目书籍列表 / 分类 / 图片入口
 */
class AdapterHome : BaseMultiItemAdapter<HomeBookData>() {

    companion object {
        /**
         * Maps a row to its view type: itemCategory "2" gives 1 (category) and "3" gives 2 (image
         * entry). Every other value gives 0 (book column), so a row with "3" is drawn by the
         * item_home_image listener. Each value returned must match an addItemType registration
         * below.
         */
        private fun resolveItemType(
            i: Int,
            list: List<HomeBookData>,
        ): Int {
            val category = list[i].itemCategory
            return if (category.equals("2")) 1 else if (list[i].itemCategory.equals("3")) 2 else 0
        }
    }

    /**
     * Looks up the column's child views once, when the view is inflated, so every onBind can reuse
     * them.
     */
    class ItemColum(view: View) : BaseViewHolder(view) {
        val titleView = findView<TextView>(R.id.tv_title)
        val moreView = findView<TextView>(R.id.tv_more)
        val describeView = findView<TextView>(R.id.tv_describe)
        val bookListLayout = findView<FlexboxLayout>(R.id.flex_books)
    }

    class ItemCategory(view: View) : BaseViewHolder(view) {
        val categoryView = findView<BookCategory>(R.id.book_category)
    }

    class ItemImage(view: View) : BaseViewHolder(view)

    init {
        // 栏目书籍列表
        addItemType(0, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<HomeBookData, ItemColum> {
            override fun onBind(holder: ItemColum, position: Int, item: HomeBookData?) {
                holder.titleView.text = item?.title
                holder.moreView.text = "全部"
                holder.describeView.text = item?.describe
                // Holders are recycled, so the albums from the previous row must be cleared first,
                // or each rebind would append more.
                holder.bookListLayout.removeAllViews()
                if (item?.bookList != null) {
                    val sideMargin = DisplayUtil.dp2px(3f)
                    val bottomMargin = DisplayUtil.dp2px(14f)
                    val screenWidth = DisplayUtil.getScreenWidth()
                    // Splits the screen width minus 44dp into three album widths using integer
                    // division. For example, on a 1080px screen where 44dp is 132px, each album is
                    // (1080 - 132) / 3 = 316px wide.
                    val width = (screenWidth - DisplayUtil.dp2px(44f)) / 3
                    // Creates one BookAlbum per book on every bind, and adds it to the flex layout
                    // before bindBook fills it.
                    item?.bookList!!.forEach { book ->
                        val album = BookAlbum(holder.bookListLayout.context)
                        val layoutParams = ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.setMargins(sideMargin, 0, sideMargin, bottomMargin)
                        holder.bookListLayout.addView(album, layoutParams)
                        album.bindBook(book)
                    }
                }
                // The listener is replaced on every bind and captures this row's item, so a tap
                // opens TypeBookActivity with the current title as the "type" extra.
                holder.findView<RelativeLayout>(R.id.layout_more).setOnClickListener {
                    val intent = Intent(context, TypeBookActivity::class.java)
                    intent.putExtra("type", item?.title)
                    context.startActivity(intent)
                }
            }

            override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemColum {
                val inflater = LayoutInflater.from(ctx)
                val view = inflater.inflate(R.layout.item_home_column, parent, false)
                return ItemColum(view)
            }
        }).addItemType(1, CategoryDelegate())
            .addItemType(2, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<HomeBookData, ItemImage> {
                override fun onBind(holder: ItemImage, position: Int, item: HomeBookData?) {
                    // The image entry ignores its item: it always shows the same drawable and
                    // opens PrivateBookActivity with no extras.
                    holder.itemView.findViewById<ImageView>(R.id.iv_image)
                        .setImageResource(R.mipmap.img_home_entry)
                    holder.itemView.setOnClickListener {
                        val intent = Intent(context, PrivateBookActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemImage {
                    val inflater = LayoutInflater.from(ctx)
                    val view = inflater.inflate(R.layout.item_home_image, parent, false)
                    return ItemImage(view)
                }
            })
            .onItemViewType { pos, list -> resolveItemType(pos, list) }
    }
}
