/*
 * A title bar that inflates its layout into itself and pads its top by the status bar height. It
 * forwards clicks on the back icon to a single listener. Tinting is not applied by default:
 * applyTheme has to be called to give the back icon and the title the colour from
 * colorToolsBarTint. The other setters look up their child view on each call, so they only work
 * after the constructor has inflated the layout.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.renritia.jetbrains.R
import app.util.DisplayUtil

class ToolsBar : ConstraintLayout {
    /**
     * Holds one listener at a time and replaces it on each set. Until one is set, back clicks do
     * nothing.
     */
    private var listener: OnBackListener? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layoutToolsBar, this)
        this.initViews(context, attrs)
    }

    private fun dispatchBack(bar: ToolsBar, view: View) {
        bar.listener?.onBack()
    }

    fun initViews(context: Context, attrs: AttributeSet?) {
        val topSpace = this.findViewById<View>(R.id.idTopSpace)
        // The spacer takes the status bar height, which pushes the icon and title below it.
        topSpace.layoutParams.height = DisplayUtil.getStatusBarHeight()
        this.findViewById<ImageView>(R.id.idBack).setOnClickListener { dispatchBack(this, it) }
    }

    fun applyTheme() {
        val tintColor = ContextCompat.getColor(context, R.color.colorToolsBarTint)
        this.findViewById<ImageView>(R.id.idBack).setColorFilter(tintColor)
        this.findViewById<TextView>(R.id.idTitle).setTextColor(tintColor)
    }

    fun setBackVisible(isVis: Boolean) {
        // GONE, not INVISIBLE, so the hidden icon also gives up its space in the layout.
        this.findViewById<ImageView>(R.id.idBack).visibility = if (isVis) VISIBLE else GONE
    }

    fun setOnToolsBarListener(listener: OnBackListener) {
        this.listener = listener
    }

    fun setTitle(title: String?) {
        this.findViewById<TextView>(R.id.idTitle).text = title
    }

    interface OnBackListener {
        fun onBack()
    }
}
