// Stand-in for the AnyThink ad SDK's RoundImageView (the SDK is not served by any registry): an
// ImageView that, once asked to, clips its image to an outline with rounded corners.
package com.anythink.core.common.ui.component;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private float radiusPx;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
    }

    public void setNeedRadiu(boolean needRadius) {
        setClipToOutline(needRadius);
    }

    public void setRadiusInDip(int radiusDip) {
        radiusPx = radiusDip * getResources().getDisplayMetrics().density;
        invalidateOutline();
    }
}
