// Stand-in for the AnyThink ad SDK's ATNativeDislikeListener (the SDK is not served by any
// registry): told when the user closes a rendered native ad.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public abstract class ATNativeDislikeListener {
    public abstract void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atInfo);
}
