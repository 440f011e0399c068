// Stand-in for the AnyThink ad SDK's ATRewardVideoAutoLoadListener (the SDK is not served by
// any registry): told when ATRewardVideoAutoAd.init has loaded, or failed to load, a placement.
package com.anythink.rewardvideo.api;

import com.anythink.core.api.AdError;

public interface ATRewardVideoAutoLoadListener {
    void onRewardVideoAutoLoaded(String placementId);

    void onRewardVideoAutoLoadFail(String placementId, AdError adError);
}
