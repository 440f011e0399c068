// Stand-in for the AnyThink ad SDK's ATInterstitialAutoAd (the SDK is not served by any
// registry, and ad services are not rebuilt). No network: init "loads" each placement id that
// is not empty and reports it on the main looper; a loaded placement stays ready; show lays a
// plain "Ad" view over the activity's content for SHOW_MILLIS and reports show, then close, to a
// listener when one is given.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdView;

import java.util.HashSet;
import java.util.Set;

public final class ATInterstitialAutoAd {
    /** How long a shown interstitial stays before it closes. */
    public static final long SHOW_MILLIS = 3000;

    private static final Set<String> READY = new HashSet<>();

    private ATInterstitialAutoAd() {
    }

    /**
     * This stub does nothing with the context, whereas the SDK's init uses it to load the
     * placements from the network.
     */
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
        if (!isAdReady(placementId)) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView adView = StandInAdView.create(activity);
        content.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ATAdInfo info = new ATAdInfo(placementId);
        Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            main.post(() -> listener.onInterstitialAdShow(info));
        }
        main.postDelayed(() -> {
            content.removeView(adView);
            if (listener != null) {
                listener.onInterstitialAdClose(info);
            }
        }, SHOW_MILLIS);
    }
}
