/*
 * List view that pages in more rows as the user scrolls to the end. Its own scroll listener sets
 * isLoading and calls the Pagingable when the last row is visible. The caller then adds the rows
 * and calls onFinishLoading, which clears isLoading and refreshes the adapter. updateFooter keeps
 * the spinner footer in step with isLoading and hasMoreItems. hasMoreItems starts false, so
 * nothing is requested until setHasMoreItems(true) or onFinishLoading(true, ...) is called.
 */
package com.jalbedor.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

/**
 * List view that asks its Pagingable for more rows when the last row comes into view, as long as
 * more rows exist and no page is already loading. A spinner footer shows while a page loads; the
 * caller ends the load with onFinishLoading.
 */
public class PagingListView extends ListView {

    /**
     * Receives the request for the next page.
     */
    public interface Pagingable {
        void onLoadMoreItems();
    }

    /**
     * Set when a page is requested and cleared only by onFinishLoading, so only one request is in
     * flight at a time.
     */
    private boolean isLoading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private View loadingView;
    /**
     * Records whether the footer is attached, so it is added and removed only once each.
     */
    private boolean footerShown;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The footer: a spinner centred in a full-width row.
        LinearLayout footer = new LinearLayout(getContext());
        footer.setGravity(Gravity.CENTER);
        // The footer has 8 dp of padding on every side, converted to pixels.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        // The footer's layout params must be AbsListView params because it is added to the list as
        // a row.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        footer.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingView = footer;

        // The single scroll listener drives paging. Scroll-state changes are ignored, and requests
        // are triggered only from positions.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastVisibleItem is one past the last visible position. For example, first 15 and
                // 5 visible in 20 gives 20 >= 20, so the end is on screen. totalItemCount includes
                // header and footer rows.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // A list with no rows reports a total of 0, so an empty list never triggers a
                // request.
                if (totalItemCount > 0 && lastVisibleItem >= totalItemCount && !isLoading && hasMoreItems
                        && pagingableListener != null) {
                    // isLoading is set before the callback so a scroll event fired while the page
                    // loads cannot request the same page again.
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                    // The listener may already have ended the load (onFinishLoading) itself.
                    updateFooter();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /**
     * False stops further page requests and hides the spinner; true allows them again.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        updateFooter();
    }

    /**
     * Ends the current load. newItems is the page just loaded, which callers have already put in
     * the adapter's list; when it holds rows the list is refreshed to show them.
     */
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        // isLoading is cleared before updateFooter runs, so the spinner is removed.
        this.isLoading = false;
        this.hasMoreItems = hasMoreItems;
        updateFooter();
        // A null or empty page skips the refresh. The spinner is still hidden and hasMoreItems is
        // still updated.
        if (newItems != null && !newItems.isEmpty()) {
            BaseAdapter adapter = getBaseAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The caller's adapter, unwrapped from the header/footer wrapper the list puts around it.
     */
    private BaseAdapter getBaseAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Adapters that are not BaseAdapters give null, and then onFinishLoading does not refresh
        // the list.
        return adapter instanceof BaseAdapter ? (BaseAdapter) adapter : null;
    }

    /**
     * Shows the spinner footer only while a page loads and more rows exist.
     */
    private void updateFooter() {
        boolean show = isLoading && hasMoreItems;
        if (show && !footerShown) {
            // The footer is added with no data and as not selectable, so tapping the spinner row
            // selects nothing.
            addFooterView(loadingView, null, false);
            footerShown = true;
        } else if (!show && footerShown) {
            removeFooterView(loadingView);
            footerShown = false;
        }
    }
}
