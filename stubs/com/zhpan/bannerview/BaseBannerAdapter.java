// Stand-in for BannerViewPager's BaseBannerAdapter (com.zhpan.bannerview, not served by any
// registry). A subclass names each page's layout and binds an item into it. With more than one
// item the pages repeat without end, so the banner can keep paging forward; bindData gets the
// item's own position and the number of items.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    private final List<T> items = new ArrayList<>();
    BannerViewPager.OnPageClickListener pageClickListener;

    public abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);

    void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    int getRealCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View page = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BaseViewHolder<>(page);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        int realPosition = position % items.size();
        bindData(holder, items.get(realPosition), realPosition, items.size());
        holder.itemView.setOnClickListener(view -> {
            if (pageClickListener != null) {
                pageClickListener.onPageClick(view, realPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Pages repeat whenever there is more than one item, with no way to turn looping off,
        // unlike the library, where BannerViewPager's setCanLoop can disable it.
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }
}
