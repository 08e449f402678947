/*
 * Counts pages by how often the list grows. Each growth that arrives while loading ends the wait
 * and raises currentPage. The next scroll near the end then calls onLoadMore once and waits again,
 * so requests start at page 2. A shrink of the list resets the count.
 */
package com.brireno.makedonika;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within a few items of its end, once per
 * growth of the list.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	/**
	 * How many items before the end a request starts: with 20 items, 6 visible and the first
	 * visible at 9, 9 + 6 + 5 = 20 asks for more.
	 */
	private int visibleThreshold = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	/**
	 * Starts true so that the first data to arrive counts as page 1 instead of sending a request.
	 */
	private boolean loading = true;

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list was cleared (a new search, filter or sort): count the pages again.
		if (totalItemCount < previousTotalItemCount) {
			currentPage = 0;
			previousTotalItemCount = totalItemCount;
			loading = true;
		}
		// Example: at 0 items, the first scroll with 20 items sets page 1 and stops waiting; a
		// later growth to 40 sets page 2.
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			// Asks for the page after currentPage, e.g. 2 once the first 20 items are in. loading
			// stays true until the count grows, so further scroll events send no second request.
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
