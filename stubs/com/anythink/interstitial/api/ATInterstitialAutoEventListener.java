// Stand-in for the AnyThink ad SDK's interstitial event listener (the SDK is not served by any
// registry): the type of ATInterstitialAutoAd.show's listener, told when the ad shows and closes.
package com.anythink.interstitial.api;

import com.anythink.core.api.ATAdInfo;

public interface ATInterstitialAutoEventListener {
    void onInterstitialAdShow(ATAdInfo info);

    void onInterstitialAdClose(ATAdInfo info);
}
