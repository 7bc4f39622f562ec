/*
 * Lists exercise projects by name: each row inflates pro_item and sets tv_pro to the project name
 * of the ExerciseInfo at that position. A null list gives zero rows.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.bean.ExerciseInfo;

import java.util.List;

/**
 * 运动项目
 */
public class ProjectAdapter extends BaseAdapter {

	private Context mContext;
	private List<ExerciseInfo> mList;

	public ProjectAdapter(Context context, List<ExerciseInfo> list) {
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
			// Recycled rows are rebound on each call, so only the name text needs updating.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pro_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_pro)).setText(mList.get(position).getProjectName());
		return convertView;
	}
}
