// Stand-in for the AnyThink ad SDK's ATSplashAd (the SDK is not served by any registry, and ad
// services are not rebuilt). No network: loadAd succeeds for a placement id that is not empty
// and reports it on the main looper; show puts a plain "Ad" view into the container, reports
// show, and after SHOW_MILLIS takes the view away again and reports dismiss.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdView;

import java.util.Map;

public class ATSplashAd {
    /** How long a shown splash stays before it is dismissed. */
    public static final long SHOW_MILLIS = 3000;

    private final String placementId;
    private final ATSplashAdListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Map<String, Object> localExtra;
    private boolean loaded;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** "key_width" and "key_height" (in px, -2 for wrap content) size the shown view. */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void loadAd() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onNoAdError(new AdError("empty placement id"));
                return;
            }
            loaded = true;
            // The SDK passes true here when the ad arrived only after the load timeout. This stub
            // never times out, so it always passes false and never calls onAdLoadTimeout.
            listener.onAdLoaded(false);
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (!loaded) {
            main.post(() -> listener.onNoAdError(new AdError("splash not loaded: " + placementId)));
            return;
        }
        loaded = false;
        TextView adView = StandInAdView.create(activity);
        container.addView(adView, new ViewGroup.LayoutParams(
                extra("key_width", ViewGroup.LayoutParams.MATCH_PARENT),
                extra("key_height", ViewGroup.LayoutParams.MATCH_PARENT)));
        ATAdInfo info = new ATAdInfo(placementId);
        main.post(() -> listener.onAdShow(info));
        main.postDelayed(() -> {
            container.removeView(adView);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        }, SHOW_MILLIS);
    }

    private int extra(String key, int defaultValue) {
        Object value = localExtra == null ? null : localExtra.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
