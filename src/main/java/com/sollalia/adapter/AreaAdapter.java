/*
 * Lists the districts of a city: each row inflates item_layout and shows the district of the
 * CityInfo at that position. A null list yields zero rows.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.bean.CityInfo;

import java.util.List;

/**
 * 城市的区域
 */
public class AreaAdapter extends BaseAdapter {

	private Context mContext;
	private List<CityInfo> mList;

	public AreaAdapter(Context context, List<CityInfo> list) {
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
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied. Recycled rows are reused as they are and only their text is reset.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout, null);
		}
		((TextView) convertView.findViewById(R.id.tv_area)).setText(mList.get(position).getDistrict());
		return convertView;
	}
}
