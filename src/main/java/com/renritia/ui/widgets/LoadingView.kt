/*
 * An overlay with three states: a spinner with a loading text, an error image with a message, or
 * hidden. It starts in the loading state. Each state sets visibility, enabled, the progress bar,
 * the image and the text. The view is enabled only in the error state, so a tap reaches the
 * refresh listener only there. Detaching hides the view and drops the listener, so
 * setOnRefreshListener must be called again after the view is reattached.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.renritia.jetbrains.R

class LoadingView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var progressBar: ProgressBar? = null
    private var refreshButton: ImageView? = null
    private var errorMessage: TextView? = null
    private var refreshListener: OnRefreshListener? = null
    /**
     * This block follows the field declarations, so it overwrites their null initializers. The
     * layout is inflated before findViewById, and showLoading comes last because it needs all
     * three views.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_loading, this)
        this.setOnClickListener(this)
        progressBar = findViewById<ProgressBar>(R.id.loading_progress)
        refreshButton = findViewById<ImageView>(R.id.loading_image)
        errorMessage = findViewById<TextView>(R.id.loading_text)
        showLoading()
    }

    /**
     * The message text is left as it was; only the view becomes invisible.
     */
    fun hide() {
        visibility = GONE
        progressBar!!.visibility = GONE
        progressBar!!.isIndeterminate = false
        refreshButton!!.setImageResource(0)
        this.isEnabled = false
    }

    fun showError(error: String) {
        visibility = VISIBLE
        // Enabling the view lets taps reach onClick, which is how a retry gets triggered.
        this.isEnabled = true
        progressBar!!.visibility = GONE
        progressBar!!.isIndeterminate = false
        refreshButton!!.setImageResource(R.mipmap.ic_load_error)
        errorMessage!!.text = error
    }

    fun showLoading() {
        showLoadingText("加载中,请稍后...")
    }

    fun showLoadingText(loading: String) {
        visibility = VISIBLE
        // Disabling the view while loading keeps taps from firing another refresh.
        this.isEnabled = false
        progressBar!!.visibility = VISIBLE
        progressBar!!.isIndeterminate = true
        refreshButton!!.setImageResource(0)
        errorMessage!!.text = loading
    }

    override fun onClick(v: View) {
        // With no listener set, a tap does nothing.
        if (refreshListener != null) {
            refreshListener!!.onRefresh()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hide()
        refreshListener = null
    }

    /**
     * Setup listener will be executed when user tapped on the view.
     *
     * @param listener The listener that will be executed.
     */
    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.refreshListener = listener
    }

    interface OnRefreshListener {
        /**
         * On refresh request.
         */
        fun onRefresh()
    }
}
