/*
 * Lists images in two view types chosen by each Image's itemCategory: 0 is drawn by ImageDelegate,
 * and every other value by NextDelegate.
 */
package com.renritia.ui.adapter

import android.view.View
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.base.BaseViewHolder
import com.renritia.entity.Image

class AdapterImage : BaseMultiItemAdapter<Image> {

    private var listener: listener.OnItemClickListener? = null

    companion object {
        private fun resolveItemType(i: Int, list: List<Image>): Int {
            return if (list[i].itemCategory == 0) {
                0
            } else {
                1
            }
        }
    }

    constructor(listener: listener.OnItemClickListener?) : super() {
        this.listener = listener
    }

    class ImageHolder(view: View) : BaseViewHolder(view)

    class NextHolder(view: View) : BaseViewHolder(view)

    /**
     * Runs before the secondary constructor's body, so listener is still null while the delegates
     * are registered.
     */
    init {
        addItemType(0, ImageDelegate())
            .addItemType(1, NextDelegate())
            .onItemViewType { pos, list -> resolveItemType(pos, list) }
    }
}
