// Stand-in for the cover-flow GalleryRecyclerView (com.gallery.view, not served by any
// registry): a horizontal RecyclerView that, once set up, snaps the nearest item to the centre,
// lets the first and last items reach the centre, shrinks the items by their distance from it
// (fading them with setAlphaItem, greying them with setGreyItem) and tells a listener when the
// centred item changes.
package com.gallery.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryRecyclerView extends RecyclerView {
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.5f;

    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private boolean greyItem;
    private boolean alphaItem;
    private boolean coverFlow;
    private int selectedPosition;
    private OnItemSelectedListener onItemSelectedListener;

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public void setGreyItem(boolean greyItem) {
        this.greyItem = greyItem;
        applyCoverFlow();
    }

    public void setAlphaItem(boolean alphaItem) {
        this.alphaItem = alphaItem;
        applyCoverFlow();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** The adapter position of the centred item. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Turns on snapping, the centring of the end items and the cover-flow look. */
    public void setUp() {
        if (coverFlow) {
            return;
        }
        coverFlow = true;
        snapHelper.attachToRecyclerView(this);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                int edge = Math.max(0, (parent.getWidth() - itemWidth(view, parent)) / 2);
                outRect.set(position == 0 ? edge : 0, 0, position == state.getItemCount() - 1 ? edge : 0, 0);
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyCoverFlow();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateSelection();
                }
            }
        });
        requestLayout();
    }

    /** Goes back to the first item, which becomes the selected one. */
    public void resetPosition() {
        selectedPosition = 0;
        scrollToPosition(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyCoverFlow();
    }

    private static int itemWidth(View view, RecyclerView parent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.width > 0) {
            return params.width;
        }
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return parent.getWidth();
        }
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.AT_MOST));
        return view.getMeasuredWidth();
    }

    private void updateSelection() {
        View centred = snapHelper.findSnapView(layoutManager);
        int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
        if (position != NO_POSITION && position != selectedPosition) {
            selectedPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(position);
            }
        }
    }

    private void applyCoverFlow() {
        if (!coverFlow) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - centre);
            float fraction = Math.min(1f, distance / Math.max(1, child.getWidth()));
            float scale = 1f - (1f - MIN_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(alphaItem ? 1f - (1f - MIN_ALPHA) * fraction : 1f);
            if (greyItem) {
                ColorMatrix saturation = new ColorMatrix();
                saturation.setSaturation(1f - fraction);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(saturation));
                child.setLayerType(LAYER_TYPE_HARDWARE, paint);
            } else if (child.getLayerType() != LAYER_TYPE_NONE) {
                child.setLayerType(LAYER_TYPE_NONE, null);
            }
        }
    }
}
