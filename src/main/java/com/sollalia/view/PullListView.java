/*
 * List that calls a refresh listener when, at the top, the user releases a downward drag longer
 * than PULL_DISTANCE pixels, and a load-more listener when scrolling stops on the last row. Two
 * flags keep each request from firing again until onCompleteRefresh clears both, and load-more is
 * held back while a refresh runs. An optional RotateLayout spins from the start of a refresh until
 * completion.
 */
package com.sollalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新（旋转圈）、滑到底部加载更多的列表
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_DISTANCE = 120;

	private RotateLayout rotateLayout;
	private OnRefreshListener<ListView> refreshListener;
	private OnLoadMoreListener<ListView> loadMoreListener;
	/**
	 * -1 means no press seen; it is reset after every release, so an UP without a matching DOWN
	 * triggers nothing.
	 */
	private float downY = -1;
	private boolean isRefreshing;
	private boolean isLoadingMore;

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullListView refreshView);
	}

	public interface OnLoadMoreListener<V extends View> {
		void onLoadMore(PullListView refreshView);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/** 列表头部（可为空） */
	public void setPullHeaderView(View header) {
		if (header != null) {
			// Added as not selectable, so it can't be clicked as a row.
			addHeaderView(header, null, false);
		}
	}

	public void setRotateLayout(RotateLayout rotateLayout) {
		this.rotateLayout = rotateLayout;
	}

	public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener<ListView> listener) {
		loadMoreListener = listener;
	}

	/** 刷新或加载完成：收起头部和底部 */
	public void onCompleteRefresh() {
		isRefreshing = false;
		isLoadingMore = false;
		if (rotateLayout != null) {
			rotateLayout.stop();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// First visible position 0 means the list is at its top. E.g. press at y=100 and
			// release at y=250 gives 150 > 120, so a refresh starts.
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && getFirstVisiblePosition() == 0 && !isRefreshing
					&& refreshListener != null) {
				isRefreshing = true;
				if (rotateLayout != null) {
					rotateLayout.start();
				}
				refreshListener.onRefresh(this);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes any header, so this checks that the very last adapter position is on
		// screen as scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && !isLoadingMore
				&& !isRefreshing && loadMoreListener != null) {
			isLoadingMore = true;
			loadMoreListener.onLoadMore(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
