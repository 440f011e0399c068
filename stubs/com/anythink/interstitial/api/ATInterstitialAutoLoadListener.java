// Stand-in for the AnyThink ad SDK's ATInterstitialAutoLoadListener (the SDK is not served by
// any registry): told when ATInterstitialAutoAd.init has loaded, or failed to load, a placement.
package com.anythink.interstitial.api;

import com.anythink.core.api.AdError;

public interface ATInterstitialAutoLoadListener {
    void onInterstitialAutoLoaded(String placementId);

    void onInterstitialAutoLoadFail(String placementId, AdError adError);
}
