// Stand-in for BannerViewPager (com.zhpan.bannerview, not served by any registry): a banner
// built on a RecyclerView that pages through its adapter's items one page at a time, moves on
// by itself every interval while resumed, clips to rounded corners and draws one dot per item
// under the pages, the current one in the checked colour. Sizes are in px, times in ms.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Unlike the library's BannerViewPager, which is a RelativeLayout wrapping a ViewPager2, this stub
 * is a FrameLayout that pages a plain RecyclerView with a PagerSnapHelper. Code that reaches the
 * inner pager as a ViewPager2, or that relies on RelativeLayout placement, will find neither here.
 */
public class BannerViewPager<T> extends FrameLayout {
    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final RecyclerView pages;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable nextPage = this::showNextPage;
    private BaseBannerAdapter<T> adapter;
    private OnPageClickListener pageClickListener;
    private int interval = 3000;
    private int scrollDuration = 500;
    private float roundCorner;
    private int pageMargin;
    private int indicatorWidth;
    private int indicatorNormalColor = 0x80FFFFFF;
    private int indicatorCheckedColor = 0xFFFFFFFF;
    private int currentItem;
    private boolean paused;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        indicatorWidth = Math.round(6 * metrics.density);
        pages = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        pages.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(pages);
        pages.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(pageMargin / 2, 0, pageMargin - pageMargin / 2, 0);
            }
        });
        pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    removeCallbacks(nextPage);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        currentItem = pages.getChildAdapterPosition(snapView);
                    }
                    invalidate();
                    startLoop();
                }
            }
        });
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundCorner);
            }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        pages.setAdapter(adapter);
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        if (adapter != null) {
            adapter.pageClickListener = listener;
        }
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager<T> setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T> setRoundCorner(int radius) {
        roundCorner = radius;
        setClipToOutline(radius > 0);
        invalidateOutline();
        return this;
    }

    public BannerViewPager<T> setPageMargin(int margin) {
        pageMargin = margin;
        pages.invalidateItemDecorations();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int width) {
        indicatorWidth = width;
        invalidate();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        indicatorNormalColor = normalColor;
        indicatorCheckedColor = checkedColor;
        invalidate();
        return this;
    }

    /** Shows the items from the first one on; setAdapter must come first. */
    public void create(List<T> data) {
        if (adapter == null) {
            throw new IllegalStateException("setAdapter must be called before create");
        }
        adapter.pageClickListener = pageClickListener;
        adapter.setData(data);
        int count = adapter.getRealCount();
        currentItem = count > 1 ? Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % count : 0;
        layoutManager.scrollToPositionWithOffset(currentItem, 0);
        invalidate();
        startLoop();
    }

    public void onPause() {
        paused = true;
        removeCallbacks(nextPage);
    }

    public void onResume() {
        paused = false;
        startLoop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private void startLoop() {
        removeCallbacks(nextPage);
        if (!paused && interval > 0 && adapter != null && adapter.getRealCount() > 1) {
            postDelayed(nextPage, interval);
        }
    }

    private void showNextPage() {
        currentItem++;
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                return (int) ((long) scrollDuration * Math.abs(dx) / Math.max(1, pages.getWidth()));
            }

            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return calculateTimeForScrolling(dx);
            }
        };
        scroller.setTargetPosition(currentItem);
        layoutManager.startSmoothScroll(scroller);
        startLoop();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getRealCount();
        if (count < 2) {
            return;
        }
        float radius = indicatorWidth / 2f;
        float step = indicatorWidth * 2f;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() - indicatorWidth * 1.5f;
        for (int i = 0; i < count; i++) {
            indicatorPaint.setColor(i == currentItem % count ? indicatorCheckedColor : indicatorNormalColor);
            canvas.drawCircle(x + i * step, y, radius, indicatorPaint);
        }
    }
}
