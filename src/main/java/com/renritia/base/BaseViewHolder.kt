/*
 * Wraps a RecyclerView item view with lookup helpers; setText returns the holder so calls chain,
 * as in setText(a, x).setText(b, y).
 */
package com.renritia.base

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Searches itemView on every call, with no caching.
     */
    fun <T : View> findView(viewId: Int): T {
        return itemView.findViewById(viewId)
    }

    fun setText(viewId: Int, text: CharSequence?): BaseViewHolder {
        findView<TextView>(viewId).text = text
        return this
    }

    fun getContext(): Context {
        return itemView.getContext()
    }
}
