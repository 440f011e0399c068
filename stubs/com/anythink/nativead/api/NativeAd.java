// Stand-in for the AnyThink ad SDK's NativeAd (the SDK is not served by any registry, and ad
// services are not rebuilt). An express ad whose rendering is a plain "Ad" text with a close
// mark; the close mark tells the dislike listener. With no network behind it, the impression
// is reported nowhere.
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

import java.util.Map;

public class NativeAd {
    private final Context context;
    private final Map<String, Object> localExtra;
    private final ATAdInfo info;
    private ATNativeAdView container;
    private View closeView;
    private ATNativeDislikeListener dislikeListener;

    NativeAd(Context context, String placementId, Map<String, Object> localExtra) {
        this.context = context;
        this.localExtra = localExtra;
        this.info = new ATAdInfo(placementId);
    }

    public boolean isNativeExpress() {
        // In the AnyThink SDK this answer depends on whether the loaded ad came as a template
        // (express) ad. This stub always answers true, so callers always take the express path
        // through renderAdContainer.
        return true;
    }

    public void manualImpressionTrack() {
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        LinearLayout content = new LinearLayout(context);
        content.setBackgroundColor(Color.LTGRAY);
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextColor(Color.BLACK);
        content.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.BLACK);
        content.addView(close);
        view.removeAllViews();
        view.addView(content, new ViewGroup.LayoutParams(
                extra("key_width", ViewGroup.LayoutParams.MATCH_PARENT),
                extra("key_height", ViewGroup.LayoutParams.WRAP_CONTENT)));
        container = view;
        closeView = close;
    }

    public void prepare(ATNativeAdView view, ATNativePrepareExInfo prepareExInfo) {
        if (closeView != null) {
            closeView.setOnClickListener(v -> {
                if (dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(view, info);
                }
            });
        }
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    public void destory() {
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
        closeView = null;
        dislikeListener = null;
    }

    private int extra(String key, int defaultValue) {
        Object value = localExtra == null ? null : localExtra.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
