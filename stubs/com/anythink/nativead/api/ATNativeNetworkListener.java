// Stand-in for the AnyThink ad SDK's ATNativeNetworkListener (the SDK is not served by any
// registry): told when ATNative.makeAdRequest has loaded an ad or failed to.
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
