/*
 * Builds one content section from a CartoonIndexItem: a title, a "more" button, a refresh button,
 * an optional horizontal tab strip, and a wrapping grid of CartoonItemView cells. bind stores the
 * style index, column count, title and category color, and setCartoons reads them later whenever
 * it rebuilds the grid, so they must be set before data arrives. A tab click goes through
 * onItemClick into onTabSelected, and a refresh click goes to loadChangedBooks; both requests name
 * this view as the callback. onSuccess casts the result to a list and hands it to showData, while
 * onError only restores the refresh label.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.BookRepository
import app.util.CartoonLog
import app.util.DisplayUtil
import callback.AnyDataCallback
import cartoon.CartoonItemView
import com.google.android.flexbox.FlexboxLayout
import com.renritia.entity.CartoonIndexItem
import com.renritia.entity.CartoonItem
import com.renritia.entity.CartoonItemStyle
import com.renritia.jetbrains.R
import com.renritia.ui.activity.TypeBookActivity
import com.renritia.ui.adapter.CartoonTabAdapter
import listener.OnItemClickListener
import listener.MoreEnabledCheck

class CartoonContainerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener, OnItemClickListener, MoreEnabledCheck,
    AnyDataCallback {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Assigned in init from cartoon_refresh; its text toggles between the loading label and the
     * idle label.
     */
    private var refreshButton: GradientTextView? = null
    /**
     * A value of 0 selects the narrower cell width in setCartoons; any other value selects the
     * wider one. The value is also passed on to every cell.
     */
    private var cartoonStyle = 0
    private var cartoonType: String? = null
    /**
     * Sent as the "type" extra when the more button opens TypeBookActivity.
     */
    private var cartoonTitle: String? = null
    /**
     * Divides the available width in setCartoons, so it must be above zero.
     */
    var columnCount = 2
    /**
     * Starts as grey, is replaced in bind, and is handed to every cell.
     */
    var categoryColor: Int = Color.parseColor("#999999")
    /**
     * Each call clears the flexbox first, so a new list replaces the old cells instead of being
     * appended; a null or empty list leaves the grid empty.
     */
    private fun setCartoons(list: List<CartoonItem>?) {
        val view = findViewById<FlexboxLayout>(R.id.cartoon_list)
        view.removeAllViews()
        if (list != null && list.size > 0) {
            // Example: on a 1080px screen where dp2px(44f) gives 132, two columns make
            // (1080-132)/2 = 474px per cell; in the other branch dp2px(38f) gives 114, so each
            // cell is (1080-114)/2 = 483px.
            var width = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(38f + 6f)) / columnCount
            if (cartoonStyle != 0) {
                width = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(38f)) / columnCount
            }
            val margin = DisplayUtil.dp2px(3f)
            val bottomMargin = DisplayUtil.dp2px(6f)
            for (item in list) {
                val cartoonView = CartoonItemView(view.context)
                val lp = FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(margin, 0, margin, bottomMargin)
                view.addView(cartoonView, lp)
                // setData runs after addView and receives the same width the cell was laid out
                // with.
                cartoonView.setData(item, width, cartoonStyle, categoryColor)
            }
        }
    }

    /**
     * Reports false in every case to whoever checks MoreEnabledCheck.
     */
    override fun isRefreshable(): Boolean {
        return false
    }

    /**
     * Position 0 loads index items for the category and any other position loads the category
     * index. data.toString() turns a null into the text "null" instead of skipping the request.
     */
    fun onTabSelected(data: String?, view: View?, position: Int) {
        CartoonLog.log("onSelected-->item：$data，position：$position")
        if (position == 0) {
            BookRepository.loadIndexItemsByCategory(data.toString(), this)
        } else {
            BookRepository.loadCategoryIndex(data.toString(), this)
        }
    }

    fun showLoading() {
        refreshButton?.text = "数据加载中..."
    }

    fun showData(data: List<CartoonItem>?) {
        refreshButton?.text = "换一换"
        setCartoons(data)
    }

    /**
     * Does nothing for a null or empty list, so the tab strip keeps its visibility from the
     * layout. The subtitle is restyled only when a style is given.
     */
    fun setupTabs(category: List<String>?, style: CartoonItemStyle?) {
        if (category != null && category.size > 0) {
            val textView = findViewById<TextView>(R.id.cartoon_subtitle)
            if (style != null) {
                textView.setTextColor(Color.parseColor(style.tabColor))
                textView.text = style.subTitle
            }
            val view = findViewById<RecyclerView>(R.id.cartoon_tabs)
            view.visibility = VISIBLE
            view.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Without a style the tabs take the grey that bind falls back to.
            view.adapter = CartoonTabAdapter(category, Color.parseColor(style?.categoryColor ?: "#999999"), this, this)
        }
    }

    /**
     * The fields are assigned before setCartoons, because setCartoons reads cartoonStyle,
     * columnCount and categoryColor.
     */
    fun bind(item: CartoonIndexItem?, style: Int, column: Int) {
        cartoonStyle = style
        columnCount = column
        cartoonType = item?.type
        cartoonTitle = item?.title
        // let runs even when item is null, so both a null item and a null style give "#999999".
        // Color.parseColor throws IllegalArgumentException on a malformed string.
        val categoryColor = item?.style.let { if (it == null) "#999999" else it.categoryColor }
        this.categoryColor = Color.parseColor(categoryColor)
        val titleView = findViewById<TextView>(R.id.cartoon_title)
        titleView.text = item?.title
        val moreButton = findViewById<GradientTextView>(R.id.cartoon_more)
        // A null item counts as "no more", which hides the button.
        val showMore = item?.isMore() ?: false
        styleMoreButton(moreButton, showMore, item?.style)
        setCartoons(item?.list)
        val style = item?.style
        // Without a style, cartoon_top keeps whatever background it already had.
        if (style != null) {
            val background = GradientDrawable()
            background.setColors(intArrayOf(Color.parseColor(style.startColor), Color.parseColor(style.endColor)))
            background.cornerRadius = 0f
            background.gradientType = GradientDrawable.LINEAR_GRADIENT
            background.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            val componentTop = findViewById<View>(R.id.cartoon_top)
            componentTop.setBackground(background)
        }
    }

    /**
     * The more button opens TypeBookActivity. The refresh button shows the loading label first,
     * and onSuccess or onError later restores it.
     */
    override fun onClick(v: View) {
        val itemId = v.getId()
        if (itemId == R.id.cartoon_more) {
            val intent = Intent(context, TypeBookActivity::class.java)
            intent.putExtra("type", cartoonTitle)
            context.startActivity(intent)
        } else if (itemId == R.id.cartoon_refresh) {
            showLoading()
            BookRepository.loadChangedBooks(this)
        }
    }

    override fun onItemClick(item: Any?, view: View?, position: Int) {
        // An item that is not a String makes this cast throw ClassCastException.
        onTabSelected(item as String?, view, position)
    }

    /**
     * The visibility and the label are set on every call. The 12dp rounded background is applied
     * only when a style is present.
     */
    fun styleMoreButton(textView: GradientTextView, isMore: Boolean, style: CartoonItemStyle?) {
        textView.visibility = if (isMore) VISIBLE else GONE
        textView.text = "更多"
        if (style != null) {
            textView.setGradientBackground(DisplayUtil.dp2px(12f).toFloat(), Color.parseColor(style.moreColor))
        }
    }

    override fun onSuccess(data: Any?) {
        // The element type is not checked at runtime, so a list of some other type only fails
        // later, when setCartoons reads its items.
        showData(data as List<CartoonItem>?)
    }

    /**
     * The code and message are ignored, and the grid keeps its previous cells.
     */
    override fun onError(code: Int, error: String) {
        refreshButton?.text = "换一换"
    }

    /**
     * Kotlin runs initializers in declaration order, and this block comes after the fields, so the
     * "= null" on refreshButton runs first and cannot overwrite what is set here. The layout is
     * inflated first so that findViewById can find the children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_cartoon_container, this)
        // The cast throws if cartoon_refresh in the layout is not a GradientTextView.
        refreshButton = findViewById<View>(R.id.cartoon_refresh) as GradientTextView
        refreshButton?.text = "换一换"
        refreshButton?.setOnClickListener(this)
        refreshButton?.setGradientBackground(DisplayUtil.dp2px(18f).toFloat(), Color.parseColor("#FAF7F7"))
        findViewById<View>(R.id.cartoon_more).setOnClickListener(this)
    }
}
