// Stand-in for the AnyThink ad SDK's ATRewardVideoAutoAd (the SDK is not served by any
// registry, and ad services are not rebuilt). No network and no video: init "loads" each
// placement id that is not empty and reports it on the main looper; a loaded placement stays
// ready; show lays a plain "Ad" view over the activity's content and reports play start; a tap
// on that view reports a click; after SHOW_MILLIS the view goes and reward, play end and closed
// are reported, in the order a watched video gives them.
package com.anythink.rewardvideo.api;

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

public final class ATRewardVideoAutoAd {
    /** How long a shown rewarded video plays before it closes. */
    public static final long SHOW_MILLIS = 3000;

    private static final Set<String> READY = new HashSet<>();

    private ATRewardVideoAutoAd() {
    }

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        for (String placementId : placementIds) {
            main.post(() -> {
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onRewardVideoAutoLoadFail(placementId, new AdError("empty placement id"));
                    }
                    return;
                }
                READY.add(placementId);
                if (listener != null) {
                    listener.onRewardVideoAutoLoaded(placementId);
                }
            });
        }
    }

    public static boolean isAdReady(String placementId) {
        return READY.contains(placementId);
    }

    public static void show(Activity activity, String placementId, ATRewardVideoAutoEventListener listener) {
        if (listener == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (!isAdReady(placementId)) {
            main.post(() -> listener.onRewardedVideoAdPlayFailed(
                    new AdError("placement not loaded: " + placementId), null));
            return;
        }
        ATAdInfo info = new ATAdInfo(placementId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView adView = StandInAdView.create(activity);
        adView.setOnClickListener(view -> listener.onRewardedVideoAdPlayClicked(info));
        content.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> listener.onRewardedVideoAdPlayStart(info));
        main.postDelayed(() -> {
            content.removeView(adView);
            listener.onReward(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onRewardedVideoAdClosed(info);
        }, SHOW_MILLIS);
    }
}
