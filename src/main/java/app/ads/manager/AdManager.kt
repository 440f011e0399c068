/*
 * Single point through which the local ad's views reach the listener in use.
 */
package app.ads.manager

import adlistener.AdEventListener
import registry.AdRegistry

/**
 * Entry for the local ad's views: tracker() is the listener that AdPlayer registered.
 */
class AdManager private constructor() {
    /**
     * Looked up on every call: the latest registered listener, or an empty one once that listener
     * is gone.
     */
    fun tracker(): AdEventListener = AdRegistry.current()

    companion object {
        val instance: AdManager = AdManager()
    }
}
