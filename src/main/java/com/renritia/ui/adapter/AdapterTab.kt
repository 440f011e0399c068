/*
 * Shows a row of string tabs and keeps exactly one index selected, starting at 0. A click goes
 * through selectItem. It stores the new index, rebinds every row so that onBindViewHolder restyles
 * both the old and the new tab, and then tells the listener.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.renritia.jetbrains.R
import listener.ImageItemListener

class AdapterTab(
    listener: ImageItemListener<String>
) : BaseQuickAdapter<String, QuickViewHolder>() {

    var listener: ImageItemListener<String>? = listener

    private var selectedPosition = 0

    init {
        setOnItemClickListener { _, itemView, position ->
            selectItem(itemView, position)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layoutLowerB0, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: String?) {
        val tab = holder.getView<TextView>(R.id.idUpperV0)
        tab.text = item

        // The selected tab is bold and larger than the others.
        val selected = position == selectedPosition
        // Setting isSelected also changes the view's selected state, which state-list colors or
        // drawables in the row can use.
        tab.isSelected = selected
        tab.typeface = Typeface.defaultFromStyle(if (selected) Typeface.BOLD else Typeface.NORMAL)
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (selected) 20f else 16f)
    }

    fun selectItem(itemView: View, position: Int) {
        // Clicking the tab that is already selected does nothing, so the listener fires only on a
        // real change.
        if (position == selectedPosition) return
        selectedPosition = position
        notifyDataSetChanged()
        // If getItem yields null, the listener receives an empty string instead.
        listener?.onItemClick(getItem(position) ?: "", itemView, position)
    }

    /** Resets the selection to the first tab without notifying. */
    fun resetSelection() {
        // Rows that are already bound keep their old styling until the adapter is refreshed.
        selectedPosition = 0
    }

    fun getSelectedItem(): String {
        // Returns an empty string whenever getItem yields null for the stored index.
        return getItem(selectedPosition) ?: ""
    }
}
