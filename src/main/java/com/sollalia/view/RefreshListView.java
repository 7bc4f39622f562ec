/*
 * List with its own header and footer that asks the listener for a refresh on a long downward
 * release at the top, and for more rows when scrolling stops at the end. The caller ends each by
 * calling hideHeaderView or hideFooterView, which clear the busy flags. LoadMore marks everything
 * loaded, keeps a completion note in the footer and blocks further load-more until the next
 * refresh resets it.
 */
package com.sollalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.controller.OnRefreshListener;

/**
 * 下拉刷新、上拉加载更多的列表
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_DISTANCE = 120;

	private View headerView;
	private View footerView;
	private TextView headerStateTv;
	private TextView footerTv;
	private OnRefreshListener mOnRefreshListener;
	private float downY = -1;
	private boolean isRefreshing;
	private boolean isLoadingMore;
	private boolean isAllLoaded;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both views are inflated without a parent and added as non-selectable rows; their
		// progress and text views are hidden right away.
		headerView = LayoutInflater.from(context).inflate(R.layout.listview_header, null);
		headerStateTv = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		footerTv = (TextView) footerView.findViewById(R.id.loadmore_text);
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		hideHeaderView();
		hideFooterView();
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新完成 */
	public void hideHeaderView() {
		isRefreshing = false;
		headerView.findViewById(R.id.pb_listview_header).setVisibility(View.GONE);
		headerStateTv.setVisibility(View.GONE);
	}

	/** 加载更多完成 */
	public void hideFooterView() {
		isLoadingMore = false;
		footerView.findViewById(R.id.loadmore_progress).setVisibility(View.GONE);
		// After LoadMore the completion note stays shown once loading ends; otherwise the footer
		// text is hidden.
		footerTv.setVisibility(isAllLoaded ? View.VISIBLE : View.GONE);
	}

	/** 已全部加载：不再加载更多 */
	public void LoadMore() {
		isAllLoaded = true;
		footerTv.setText(R.string.loading_complete);
		footerTv.setVisibility(View.VISIBLE);
	}

	/** 按下的位置：在这里记录，手指落在可点击的行上时列表也能收到 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && getFirstVisiblePosition() == 0 && !isRefreshing
					&& mOnRefreshListener != null) {
				isRefreshing = true;
				// A refresh starts the list over, so load-more is allowed again and the completion
				// note is hidden.
				isAllLoaded = false;
				footerTv.setVisibility(View.GONE);
				headerView.findViewById(R.id.pb_listview_header).setVisibility(View.VISIBLE);
				headerStateTv.setText(R.string.now_refresh_list);
				headerStateTv.setVisibility(View.VISIBLE);
				mOnRefreshListener.onDownPullRefresh();
			}
			// Reset so that the next UP only counts after a fresh DOWN.
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is the last adapter position, so this holds when the footer row is on screen
		// as scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && !isLoadingMore
				&& !isAllLoaded && !isRefreshing && mOnRefreshListener != null) {
			isLoadingMore = true;
			footerView.findViewById(R.id.loadmore_progress).setVisibility(View.VISIBLE);
			footerTv.setText(R.string.loading_label);
			footerTv.setVisibility(View.VISIBLE);
			mOnRefreshListener.onLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
