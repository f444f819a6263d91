/*
 * Tracks how far the memo grid is scrolled and appends the next page of segment names when the
 * grid comes to rest at its end. Once 99 or more names are loaded, paging stops, and reaching the
 * end shows a toast with the count.
 */
package com.taltevio.mobilepstn.contacts;

import android.widget.AbsListView;

import com.taltevio.mobilepstn.utils.ToastHelper;

final class MemoScrollListener implements AbsListView.OnScrollListener {

	MemoScrollListener(MemoDetailFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisiblePos,
			int visibleCount, int totalCount) {
		// For example, with the first visible item at 6 and 3 items visible, the result is 9,
		// which equals the size of a 9-item list.
		this.owner.scrollPosition = firstVisiblePos + visibleCount;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// In the capped branch, the toast check runs on every scroll-state change, not just when
		// scrolling is idle.
		if (this.owner.memoList.size() >= 99) {
			if (this.owner.memoList.size() == this.owner.scrollPosition) {
				ToastHelper.show(this.owner.context, 
			                 this.owner.memoList.size()+"备忘信息最多显示99条");
			}
		} else {
			if ((this.owner.scrollPosition != this.owner.memoList.size())
					|| (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
				return;
			}

			// The bounds run from scrollPosition to scrollPosition + 81. With 9 names loaded, that
			// is 9 to 90.
			this.owner.memoNames = this.owner.memoDao.getSegmentNames(
					this.owner.currentGroup, this.owner.scrollPosition,
					this.owner.scrollPosition + 9 * 9);

			if (!this.owner.memoNames.isEmpty()) {
				this.owner.memoList.addAll(this.owner.memoNames);
				this.owner.memoAdapter.notifyDataSetChanged();
			}
			// Empties the fetched page after its names have been copied into memoList.
			this.owner.memoNames.clear();
		}
	}

	final MemoDetailFragment owner;
}
