/*
 * Shows a list of video records in a list view, one row per record, with only each record's title
 * set on the row. The adapter keeps a reference to the caller's list, not a copy, so getCount and
 * getItem always read whatever that list holds at the time of the call.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.bean.VideoInfo;

import java.util.List;

/**
 * 教学视频列表
 */
public class VideoAdapter extends BaseAdapter {

	private Context mContext;
	private List<VideoInfo> mList;

	public VideoAdapter(Context context, List<VideoInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are only stable while the list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is kept as it is and only its title text is reset. A new row is inflated
		// only when the list view has none to hand back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_video_name)).setText(mList.get(position).getTitle());
		return convertView;
	}
}
