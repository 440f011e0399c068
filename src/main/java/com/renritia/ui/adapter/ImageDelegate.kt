/*
 * Binds the picture rows of AdapterImage, those whose itemCategory is 0, by loading the item's
 * cover into iv_image through ImageLoader.loadCenterInside. The cover is null when the item is
 * null, and the view is looked up again on every bind.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import app.util.ImageLoader
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.Image
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterImage.ImageHolder

class ImageDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<Image, ImageHolder> {

    override fun onBind(holder: ImageHolder, position: Int, item: Image?) {
        ImageLoader.loadCenterInside(
            holder.findView<ImageView>(R.id.iv_image),
            item?.cover,
        )
    }

    override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ImageHolder {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.item_image, parent, false)
        return ImageHolder(view)
    }
}
