/*
 * Base for the app's fragments. onCreateView inflates the shared fragment_base shell and adds the
 * subclass layout into cl_content. onViewCreated then runs initView and subscribes to EventCenter,
 * and onDestroy unsubscribes. Tab events carry an Int position to onTabResumed and onTabPaused,
 * and "book" calls onBookChanged. Two helpers look up views: one throws when the view is missing,
 * the other caches by id.
 */
package com.renritia.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.renritia.jetbrains.R

import app.util.EventCenter

abstract class BaseFragment : Fragment(), EventCenter.EventObserver {

    private var tabPosition: Int = 0

    // Subclasses give their layout by `override fun getLayoutId()` or by `override val layoutId`;
    // the JVM names keep the two apart, and layoutId reads getLayoutId() unless overridden.
    open val layoutId: Int
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("layoutIdValue") get() = getLayoutId()

    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("layoutRes")
    open fun getLayoutId(): Int = 0

    abstract fun initView(savedInstanceState: Bundle?)

    open fun onTabResumed(position: Int) {}

    open fun onTabPaused(position: Int) {}

    open fun onBookChanged() {}

    override fun onEvent(eventName: String, payload: Any?) {
        when (eventName) {
            "tab_resume" -> {
                // The payload must be an Int; a null or non-Int payload throws here.
                val position = payload as Int
                onTabResumed(position)
            }

            "tab_pause" -> {
                val position = payload as Int
                onTabPaused(position)
            }

            "book" -> onBookChanged()
        }
    }

    fun getHostActivity(): FragmentActivity? {
        return getActivity()
    }

    val hostActivity: FragmentActivity?
        @JvmName("hostActivityValue") get() = getHostActivity()

    fun setTabPosition(position: Int) {
        this.tabPosition = position
    }

    fun <T : View> find(viewId: Int): T {
        // Throws NullPointerException before the view exists or when the id is not found.
        return (getView()?.findViewById<T>(viewId))!!
    }

    fun <T : View> findViewOrThrow(viewId: Int): T = find(viewId)

    /**
     * Cleared in onDestroyView so a recreated view never gets views from the old one.
     */
    private val viewCache = HashMap<Int, View>()

    /** The view with this id in this fragment's view, looked up once; null before the view exists. */
    fun findCachedViewById(viewId: Int): View? {
        // Misses are not cached, so an absent id is searched again on each call.
        viewCache[viewId]?.let { return it }
        val view = getView()?.findViewById<View>(viewId) ?: return null
        viewCache[viewId] = view
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With layoutId 0 only the bare shell is returned; content uses the activity's inflater
        // and stays out when there is no activity.
        val rootView = inflater.inflate(R.layout.fragment_base, null)
        var content: View? = null
        val layoutId = layoutId
        if (layoutId != 0) {
            val activity = getActivity()
            val bodyInflater = activity?.getLayoutInflater()
            content = bodyInflater?.inflate(layoutId, null)
            content?.setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            if (content != null) {
                rootView.findViewById<ConstraintLayout>(R.id.cl_content).addView(content)
            }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        // Subscribed after initView and removed in onDestroy, so events can still arrive between
        // onDestroyView and onDestroy.
        EventCenter.addObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventCenter.removeObserver(this)
    }
}
