/*
 * Shows chat messages as rows with a rounded avatar, sender name, time and content, binding each
 * Chat's fields into item_chat with no formatting.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.renritia.entity.Chat
import com.renritia.jetbrains.R
import app.util.ImageLoader

class AdapterChat : BaseQuickAdapter<Chat, QuickViewHolder>() {
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Chat?) {
        holder.getView<RoundImageView>(R.id.iv_avatar).also {
            it.setNeedRadiu(true)
            it.setRadiusInDip(5)
            ImageLoader.loadCenterCrop(it, item?.avatar)
        }
        // setText returns the holder, which lets the three text fields be set in one chain; values
        // such as addTime are shown exactly as given.
        holder.setText(R.id.tv_name, item?.name)
            .setText(R.id.tv_time, item?.addTime)
            .setText(R.id.tv_content, item?.content)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_chat, parent)
    }


}
