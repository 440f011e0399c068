/*
 * Click callback. T is declared in, so a listener of a wider type fits a narrower list.
 */
package listener

import android.view.View

/**
 * Hears a tap on an item of a list, a tab strip or a chapter bar.
 */
interface ImageItemListener<in T> {
    fun onItemClick(item: T, view: View?, position: Int)
}
