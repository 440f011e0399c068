/*
 * Shows at most one interstitial ad per loader instance. scheduleShow checks that ads are
 * supported, that test mode and consent are off and that a placement id exists, then posts
 * loadAndShow after the delay. loadAndShow shows a ready ad at once, or else starts auto-loading
 * with an AutoLoadListener whose callback shows the ad when it arrives. Both paths share the shown
 * flag, so whichever shows first blocks the other.
 */
package ad.interstitial

import ads.AdLoader
import app.session.AppState
import app.util.MainThread
import app.util.TextChecks
import android.app.Activity
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialAutoAd
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener

class InterstitialLoader {
    /**
     * It is set before show is called. A failed auto-load leaves it false, so a later scheduleShow
     * on the same loader can try again.
     */
    private var shown = false

    fun scheduleShow(activity: Activity, delay: Long) {
        if (!AdLoader.isSupported()) return
        if (AppState.getInstance().isTestMode()) return
        if (AppState.getInstance().needsConsent()) return
        val placementId = AdLoader.getInterstitialPlacementId()
        if (TextChecks.isEmpty(placementId)) return
        MainThread.runDelayed({ loadAndShow(activity, placementId, this) }, delay)
    }

    class AutoLoadListener(private val loader: InterstitialLoader, private val activity: Activity?, private val placementId: String?) :
        ATInterstitialAutoLoadListener {
        override fun onInterstitialAutoLoaded(loadedPlacementId: String?) {
            if (loader.shown) return
            // The flag is set even when the activity has since finished; in that case no ad is
            // shown, and this loader shows none later.
            loader.shown = true
            if (activity != null && !activity.isFinishing) {
                ATInterstitialAutoAd.show(activity, placementId, null)
            }
        }

        override fun onInterstitialAutoLoadFail(failedPlacementId: String?, error: AdError?) = Unit
    }

    companion object {
        // Shows a ready ad right away, otherwise starts auto-loading and shows it once loaded.
        private fun loadAndShow(activity: Activity?, placementId: String?, loader: InterstitialLoader) {
            // A loader that has already shown an ad shows no other, on either path.
            if (activity == null || activity.isFinishing || loader.shown) return
            if (ATInterstitialAutoAd.isAdReady(placementId)) {
                loader.shown = true
                ATInterstitialAutoAd.show(activity, placementId, null)
            } else {
                ATInterstitialAutoAd.init(activity, arrayOf(placementId), AutoLoadListener(loader, activity, placementId))
            }
        }
    }
}
