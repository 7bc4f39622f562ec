/*
 * Callbacks for a pull-down refresh and for loading more items.
 */
package com.sollalia.controller;

public interface OnRefreshListener {

	void onDownPullRefresh();//为手动刷新回调

	void onLoadingMore();//负责加载更多回调
}
