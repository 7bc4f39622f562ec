/*
 * Lists sport records: each row inflates recordadapter and shows the RecordInfo's name, total
 * string and starting time in three text views. A null list gives zero rows.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.bean.RecordInfo;

import java.util.List;

/**
 * 运动记录
 */
public class RecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<RecordInfo> mList;

	public RecordAdapter(Context context, List<RecordInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recordadapter, null);
		}
		// All three texts are set on each call, so a recycled row does not keep the previous
		// record's values.
		RecordInfo info = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_sport_name)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.tv_sport_length)).setText(info.getTotalStr());
		((TextView) convertView.findViewById(R.id.tv_sport_date)).setText(info.getStartingTime());
		return convertView;
	}
}
