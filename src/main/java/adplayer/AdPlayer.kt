/*
 * Starts the local fallback ad. The listener is registered first so that VideoActivity's events
 * reach it, and then one readable style is picked at random.
 */
package adplayer

import adlistener.AdEventListener
import android.app.Activity
import android.content.Intent
import app.ads.loader.AdStyleLoader
import app.ads.model.AdData
import com.elrinor.video.activity.VideoActivity
import registry.AdRegistry

/**
 * Plays the local fallback ad: registers the listener and opens VideoActivity in one of the
 * styles whose config/styleN.json can be read (0, a random style, when none can).
 */
object AdPlayer {
    fun show(activity: Activity, listener: AdEventListener) {
        // Registered before the activity starts, because the ad's views look the listener up
        // through AdRegistry.
        AdRegistry.register(listener)
        // An unreadable config loads as the empty AdData of its number.
        val styles = (1..3).filter { AdStyleLoader.loadStyle(activity, it) != AdData(it) }
        val intent = Intent(activity, VideoActivity::class.java)
        // Example: if only style2.json loads, styles is [2], so style 2 is sent; if none loads, 0
        // is sent.
        intent.putExtra("style", if (styles.isEmpty()) 0 else styles.random())
        activity.startActivity(intent)
    }
}
