/*
 * Callbacks of one ad request, all optional. By default the single result call is passed on to
 * onOutcome.
 */
package adcallback

import android.app.Activity
import com.anythink.core.api.ATAdInfo

/**
 * What the caller of an ad hears back. Every method has an empty body, so a caller overrides only
 * what it needs: most override onOutcome, some onResult, onShow or onAdClosed.
 */
interface AdCallback {
    /**
     * The ad's end result, reported once. Hands the outcome on to onOutcome unless overridden.
     */
    fun onResult(outcome: AdOutcome) {
        // A callback that overrides onResult without calling super never reaches onOutcome.
        onOutcome(outcome)
    }

    fun onOutcome(outcome: AdOutcome) {}

    /** The ad started playing, in the activity that shows it. */
    fun onShow(info: ATAdInfo?, activity: Activity?) {}

    /** A shown ad was closed; the activity is the caller's, now back on top. */
    fun onAdClosed(info: ATAdInfo?, activity: Activity?) {}
}
