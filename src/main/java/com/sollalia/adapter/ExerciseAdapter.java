/*
 * Shows ExerciseInfo entries as rows of exercise_item with name, introduction, price, a
 * joined/limit count and a state button, and opens ExerciseDetailsActivity with the entry's id
 * when a row is tapped. The constructor's state flag decides for the whole list whether the state
 * button appears. Rows are recycled through a Holder kept in the view tag.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.exercise.ExerciseDetailsActivity;
import com.sollalia.bean.ExerciseInfo;

import java.util.List;

public class ExerciseAdapter extends BaseAdapter {
	private Context mContext;
	private List<ExerciseInfo> mList;
	/**
	 * Fixed for the adapter's lifetime: 1 hides every row's state button, and any other value
	 * shows it.
	 */
	private int state;

	public ExerciseAdapter(Context context, List<ExerciseInfo> list, int state) {
		mContext = context;
		mList = list;
		this.state = state;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hodler = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.exercise_item, parent, false);
			hodler.nameTv = (TextView)convertView.findViewById(R.id.tv_project_name);
			hodler.introductionTv = (TextView)convertView.findViewById(R.id.tv_introduction);
			hodler.priceTv = (TextView)convertView.findViewById(R.id.tv_price);
			hodler.peopleNumTv = (TextView)convertView.findViewById(R.id.tv_peopleNum);
			hodler.stateBtn = (Button)convertView.findViewById(R.id.btn_state);
			hodler.layout = (RelativeLayout)convertView.findViewById(R.id.relativelayout);
			convertView.setTag(hodler);
		}else{
			hodler = (Holder)convertView.getTag();
		}
		if (state == 1) {
			hodler.stateBtn.setVisibility(View.GONE);
		}else{
			hodler.stateBtn.setVisibility(View.VISIBLE);
			// The proState text is a fallback: a dateflag of "1", "2" or "3" overwrites it with
			// R.string.pro_sign, pro_underway or pro_end, and any other dateflag, including null,
			// keeps proState.
			hodler.stateBtn.setText(mList.get(position).getProState());
			
			String status = mList.get(position).getDateflag();
			if("1".equals(status)){
				hodler.stateBtn.setText(mContext.getResources().getString(R.string.pro_sign));
			}else if("2".equals(status)){
				hodler.stateBtn.setText(mContext.getResources().getString(R.string.pro_underway));
			}else if("3".equals(status)){
				hodler.stateBtn.setText(mContext.getResources().getString(R.string.pro_end));
			}
		}
		
		hodler.layout.setBackgroundResource(R.drawable.listview_item_selector);
		// The listener is set again on every bind so a recycled row opens the entry for its
		// current position, not the one it first showed.
		hodler.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starExerciseDetailsActivity(mList.get(position).getId());
			}
		});
		
		hodler.nameTv.setText(mList.get(position).getProjectName());
		hodler.introductionTv.setText(mList.get(position).getIntroduction());
		hodler.priceTv.setText(String.valueOf(mList.get(position).getPrice()));
		// E.g. joinNum 3 and studentsLimit 10 display as "3/10".
		hodler.peopleNumTv.setText(mList.get(position).getJoinNum()+"/"+mList.get(position).getStudentsLimit());
		
		return convertView;
	}
	
	/**
	 * Any exception from building or starting the Intent is caught and only printed.
	 */
	private void starExerciseDetailsActivity(int id){
		try {
			Intent intent = new Intent(mContext, ExerciseDetailsActivity.class);
			intent.putExtra("id", id);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class Holder{
		TextView nameTv,introductionTv,priceTv,peopleNumTv;
		Button stateBtn ;
		RelativeLayout layout;
	}
}
