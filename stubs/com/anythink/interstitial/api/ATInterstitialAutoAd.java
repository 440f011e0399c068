// Stand-in for the AnyThink ad SDK's ATInterstitialAutoAd (the SDK is not served by any
// registry, and ad services are not rebuilt). No network: init "loads" each placement id that
// is not empty and reports it on the main looper; a loaded placement stays ready; show displays
// nothing and reports show, then close, to a listener when one is given.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Set;

public final class ATInterstitialAutoAd {
    private static final Set<String> READY = new HashSet<>();

    private ATInterstitialAutoAd() {
    }

    public static void init(Context context, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        for (String placementId : placementIds) {
            main.post(() -> {
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onInterstitialAutoLoadFail(placementId, new AdError("empty placement id"));
                    }
                    return;
                }
                READY.add(placementId);
                if (listener != null) {
                    listener.onInterstitialAutoLoaded(placementId);
                }
            });
        }
    }

    public static boolean isAdReady(String placementId) {
        return READY.contains(placementId);
    }

    public static void show(Activity activity, String placementId, ATInterstitialAutoEventListener listener) {
        if (listener == null || !isAdReady(placementId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            ATAdInfo info = new ATAdInfo(placementId);
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdClose(info);
        });
    }
}
