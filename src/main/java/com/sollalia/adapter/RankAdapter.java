/*
 * Ranking detail list backed by maps rather than a bean. Each map needs a "number" entry, an
 * "avatar" entry holding a drawable resource id as an Integer, and a "name" entry. The row whose
 * name equals mName, the name given at construction, is marked activated to highlight it.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gj.test.R;

import java.util.List;
import java.util.Map;

/**
 * 排行榜详情：名次、头像、姓名；自己的一行高亮
 */
public class RankAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	private String mName;

	public RankAdapter(Context context, List<Map<String, Object>> list, String name) {
		this.mContext = context;
		this.mList = list;
		this.mName = name;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.rank_detail_list_item, null);
		}
		Map<String, Object> map = mList.get(position);
		((TextView) convertView.findViewById(R.id.number)).setText(String.valueOf(map.get("number")));
		((ImageView) convertView.findViewById(R.id.avatar)).setImageResource((Integer) map.get("avatar"));
		TextView nameTv = (TextView) convertView.findViewById(R.id.tv_name);
		nameTv.setText(String.valueOf(map.get("name")));
		// The match uses equals on the stored name value. Setting activated on every row also
		// clears the highlight on recycled rows that no longer match.
		convertView.setActivated(map.get("name").equals(mName));
		return convertView;
	}
}
