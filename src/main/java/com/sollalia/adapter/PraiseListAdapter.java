/*
 * Lists the nicknames of users who liked a post. Each entry is a plain TextView created in code
 * with default styling, and it is reused when the list recycles it.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollalia.bean.PraiseInfo;

import java.util.List;

/**
 * 点赞的人
 */
public class PraiseListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PraiseInfo> mList;

	public PraiseListAdapter(Context mContext, List<PraiseInfo> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// Requires a non-null list, since the size is read directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameTv = (TextView) convertView;
		if (nameTv == null) {
			nameTv = new TextView(mContext);
		}
		nameTv.setText(mList.get(position).getNickname());
		return nameTv;
	}
}
