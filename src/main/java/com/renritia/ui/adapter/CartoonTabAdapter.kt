/*
 * Renders string tabs, each with a label and an underline bar tinted with tabColor, and tracks one
 * selected index that starts at 0. Clicks go through selectItem, which can be blocked by the
 * MoreEnabledCheck. It then updates the index, rebinds all rows and notifies the listener. Binding
 * uses isSelected to decide whether the text is bold and the underline is shown.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.DisplayUtil
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.renritia.jetbrains.R
import listener.MoreEnabledCheck

/** Tab strip with a colored underline below the selected tab. */
class CartoonTabAdapter(
    tabs: List<String>,
    private val tabColor: Int,
    listener: listener.OnItemClickListener,
    moreEnabledCheck: MoreEnabledCheck) : BaseQuickAdapter<String, QuickViewHolder>(tabs) {

    private var listener: listener.OnItemClickListener? = listener
    private var moreEnabledCheck: MoreEnabledCheck? = moreEnabledCheck

    private var selectedPosition = 0

    init {
        setOnItemClickListener { _, itemView, position ->
            selectItem(itemView, position)
        }
    }

    private fun selectItem(itemView: View, position: Int) {
        // Every tab click is ignored while the check's isRefreshable() returns true. When no check
        // is set, clicks are never locked.
        val locked = moreEnabledCheck != null && moreEnabledCheck!!.isRefreshable()
        if (locked || selectedPosition == position) return

        selectedPosition = position
        notifyDataSetChanged()
        // getItem may yield null here, and that value is passed to the listener unchanged.
        listener?.onItemClick(getItem(position), itemView, position)
    }

    fun isSelected(position: Int): Boolean {
        return position == selectedPosition
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: String?) {
        val tab = holder.getView<TextView>(R.id.idLowerH1)
        tab.text = item
        tab.typeface = Typeface.defaultFromStyle(
            if (isSelected(holder.absoluteAdapterPosition)) Typeface.BOLD else Typeface.NORMAL)

        val underline = holder.getView<View>(R.id.idLowerG1)
        // A new drawable is built on every bind, filled with tabColor and given 3 dp corners
        // converted to pixels.
        val bar = GradientDrawable()
        bar.setColor(tabColor)
        bar.cornerRadius = DisplayUtil.dp2px(3f).toFloat()
        underline.background = bar
        // INVISIBLE, unlike GONE, keeps the underline's space, so the row height stays the same
        // whether or not the tab is selected.
        underline.visibility = if (isSelected(holder.absoluteAdapterPosition)) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layoutUpperY, parent)
    }
}
