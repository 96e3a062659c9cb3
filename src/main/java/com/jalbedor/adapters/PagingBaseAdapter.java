package com.jalbedor.adapters;

import android.widget.BaseAdapter;

/**
 * Base of the adapters shown in a PagingListView. Each subclass keeps its own list of T rows and
 * answers getCount/getItem/getView from it; the screen appends each loaded page to that list and
 * then calls PagingListView.onFinishLoading, which refreshes this adapter.
 */
public abstract class PagingBaseAdapter<T> extends BaseAdapter {
}
