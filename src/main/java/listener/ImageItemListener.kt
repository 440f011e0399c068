package listener

import android.view.View

/**
 * Hears a tap on an item of a list, a tab strip or a chapter bar. Implementers write onItemClick;
 * lists that report a changed selection call onItemSelected, which is the same tap.
 */
interface ImageItemListener<in T> {
    fun onItemClick(item: T, view: View?, position: Int)

    fun onItemSelected(item: T, view: View?, position: Int) = onItemClick(item, view, position)
}
