/*
 * Base for the app's dialogs. The constructor stores the context, sets the layout, runs initView
 * and observes the dialog's own lifecycle. Resume and pause then reach the onResumed and onPaused
 * hooks, and destroy dismisses the dialog. layoutId and initView run inside this constructor,
 * before subclass property initializers, so subclass fields are not yet set there.
 */
package com.renritia.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.util.DisplayUtil

abstract class BaseDialog : AppCompatDialog, LifecycleEventObserver {

    protected var hostContext: Context? = null

    // Subclasses give their layout by `override fun getLayoutId()` or by `override val layoutId`;
    // the JVM names keep the two apart, and layoutId reads getLayoutId() unless overridden.
    open val layoutId: Int
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("layoutIdValue") get() = getLayoutId()

    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("layoutRes")
    open fun getLayoutId(): Int = 0

    abstract fun initView()

    @JvmOverloads
    constructor(context: Context, themeResId: Int = 0) : super(context, themeResId) {
        this.hostContext = context
        setContentView(layoutId)
        initView()
        lifecycle.addObserver(this)
    }

    fun getDialogContext(): Context {
        // hostContext is set in the constructor, so the dialog's own context is only a fallback.
        return hostContext ?: getContext()
    }

    val dialogContext: Context
        @JvmName("dialogContextValue") get() = getDialogContext()

    /**
     * Width is the screen width minus widthMargin (1080 − 120 = 960 px), height wraps its content,
     * and the transparent background lets the layout's own background show.
     */
    fun applyWindowLayout(gravity: Int, widthMargin: Int) {
        val params = window?.getAttributes()
        params?.width = DisplayUtil.getScreenWidth() - widthMargin
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = gravity
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    open fun dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }

    open fun onResumed() {}

    open fun onPaused() {}

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {onResumed()}

            Lifecycle.Event.ON_PAUSE -> {onPaused()}

            // Destroy dismisses a dialog that is still showing, so it does not outlive its
            // lifecycle.
            Lifecycle.Event.ON_DESTROY -> dismissIfShowing()
            else -> {}
        }
    }
}
