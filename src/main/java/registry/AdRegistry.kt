/*
 * Holds the local ad's listener for the whole process.
 */
package registry

import adlistener.AdEventListener
import java.lang.ref.WeakReference

/**
 * Holds the listener of the local ad on screen, which AdPlayer registers before it opens
 * VideoActivity. Held weakly, so a finished screen is not kept; with none, events go nowhere.
 */
object AdRegistry {
    private var listener: WeakReference<AdEventListener>? = null

    /**
     * Returned instead of null, so callers never need to check for a missing listener.
     */
    private val none = object : AdEventListener {
        override fun onAdShow() {}

        override fun onAdReward() {}

        override fun onAdClose() {}

        override fun onAdClick() {}
    }

    fun register(listener: AdEventListener) {
        // A new registration replaces the previous one.
        this.listener = WeakReference(listener)
    }

    /**
     * The weak reference reads null once nothing else holds the listener.
     */
    fun current(): AdEventListener = listener?.get() ?: none
}
