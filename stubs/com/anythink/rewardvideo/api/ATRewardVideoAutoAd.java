// Stand-in for the AnyThink ad SDK's ATRewardVideoAutoAd (the SDK is not served by any
// registry, and ad services are not rebuilt). No network and no video: init "loads" each
// placement id that is not empty and reports it on the main looper; a loaded placement stays
// ready; show plays nothing and reports the events in the order a watched video gives them:
// play start, reward, play end, closed.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Set;

public final class ATRewardVideoAutoAd {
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
        boolean ready = isAdReady(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (!ready) {
                listener.onRewardedVideoAdPlayFailed(new AdError("placement not loaded: " + placementId), null);
                return;
            }
            ATAdInfo info = new ATAdInfo(placementId);
            listener.onRewardedVideoAdPlayStart(info);
            listener.onReward(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
