/*
 * Opens the clicked banner's cartoon through BookHelper, using the adapter's context and passing
 * null as the third argument.
 */
package com.renritia.ui.adapter

import android.view.View
import com.renritia.entity.CartoonItem
import app.util.BookHelper

class BannerClickListener(private val cartoons: AdapterEHCartoons, private val item: CartoonItem?) : View.OnClickListener {
    override fun onClick(v: View) {
        BookHelper.openCartoon(cartoons.context, item, null)
    }
}
