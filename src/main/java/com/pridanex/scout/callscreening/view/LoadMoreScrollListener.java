package com.pridanex.scout.callscreening.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Loads more conversations when scrolling down gets within 15 items of the end.
 */
class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    final ConversationListFragment fragment;
        @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        // Upward scrolls never trigger loading.
        if (dy < 0) {
                return;
            }

        LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
        int childCount = layoutManager.getChildCount();
        int totalItems = layoutManager.getItemCount();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // While a page loads, or once everything is loaded, loading more is paused.
        boolean loadPaused = ConversationListFragment.pageLoading || fragment.allLoaded;
        if (loadPaused) {
                return;
            }

        int threshold = totalItems - 15;
        // Loads only while the thread count exceeds the items already held by the adapter.
        if (childCount + firstVisiblePosition >= threshold && fragment.threadCount > fragment.adapter.getConversations().size()) {
                fragment.loadNextPage();
            }
        }
    LoadMoreScrollListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }
}
