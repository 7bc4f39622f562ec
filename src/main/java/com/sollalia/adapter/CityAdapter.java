/*
 * Shows city names in a list with at most one highlighted row. The caller sets selectedPosition,
 * and getView marks that row selected and colours its text with title_color. Every other row gets
 * edittext_color.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gj.test.R;

import java.util.List;

/**
 * 城市，选中的一项高亮
 */
public class CityAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	/**
	 * -1 highlights no row, since no position matches it.
	 */
	private int selectedPosition = -1;

	public CityAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * This only stores the index; the caller must call notifyDataSetChanged for visible rows to
	 * repaint.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
		}
		TextView cityTv = (TextView) convertView.findViewById(R.id.tv_city);
		cityTv.setText(mList.get(position));
		convertView.setSelected(position == selectedPosition);
		// Both the selected state and the colour are set on every call, because rows are recycled
		// and a view that was highlighted before must be reset.
		cityTv.setTextColor(mContext.getResources().getColor(position == selectedPosition ? R.color.title_color : R.color.edittext_color));
		return convertView;
	}
}
