/*
 * Shows one row per EvaluationInfo, with its project name and a MyProgress bar set to its score.
 * The bar's progress drawable is chosen by score band. The caller's list replaces the empty
 * default list and is held by reference.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.bean.EvaluationInfo;
import com.sollalia.view.MyProgress;

import java.util.ArrayList;
import java.util.List;

public class ScoreAdapter extends BaseAdapter{

	private List<EvaluationInfo> list = new ArrayList<EvaluationInfo>();
	private Context context;
	
	public ScoreAdapter(Context context , List<EvaluationInfo> data){
		this.context = context;
		this.list = data;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On the recycled path this fresh Holder is discarded and replaced by the one stored in
		// the tag.
		Holder holder = new Holder();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.score_item, parent, false);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.pgsBar = (MyProgress) convertView.findViewById(R.id.pgsBar);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		int score = list.get(position).getScore();
		// Bands: 90–100 uses n_yx_layer, 80–89 n_lh_layer and 60–79 n_jg_layer; everything else,
		// including scores above 100 or below 60, uses n_flunk_layer. For example, a score of 85
		// fails the first test and takes the second branch.
		if(score >= 90 && score <= 100){
			holder.pgsBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.n_yx_layer));
		}else if(score >= 80 && score < 90){
			holder.pgsBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.n_lh_layer));
		}else if(score >= 60 && score < 80){
			holder.pgsBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.n_jg_layer));
		}else{
			holder.pgsBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.n_flunk_layer));
		}
		holder.nameTv.setText(list.get(position).getProject_name());
		holder.pgsBar.setProgress(score);
		return convertView;
	}
	
	class Holder{
		TextView nameTv;
		MyProgress pgsBar;
	}

}
