// Part of the stand-in for the AnyThink ad SDK (not a class of the SDK): the plain view that the
// stand-in's splash, interstitial and rewarded video show in place of an ad's creative.
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class StandInAdView {
    private StandInAdView() {
    }

    /** A dark view with a large white "Ad" in its centre. */
    public static TextView create(Context context) {
        TextView adView = new TextView(context);
        adView.setText("Ad");
        adView.setTextSize(32);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.DKGRAY);
        adView.setTextColor(Color.WHITE);
        return adView;
    }
}
