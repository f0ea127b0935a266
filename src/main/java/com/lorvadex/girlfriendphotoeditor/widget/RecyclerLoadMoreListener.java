package com.lorvadex.girlfriendphotoeditor.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore() once when the last item of a LinearLayoutManager (or GridLayoutManager) list
 * becomes visible, and not again until the item count has changed (new items arrived or the list
 * was replaced). A list that fits on screen counts as scrolled to its end.
 */
public abstract class RecyclerLoadMoreListener extends RecyclerView.OnScrollListener {

    // Item count when onLoadMore() last ran, -1 before the first call.
    private int mLoadedCount = -1;

    public abstract void onLoadMore();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int count = layoutManager.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (count > 0 && lastVisible == count - 1 && count != mLoadedCount) {
            mLoadedCount = count;
            onLoadMore();
        }
    }
}
