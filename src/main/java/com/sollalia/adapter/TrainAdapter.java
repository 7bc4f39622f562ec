/*
 * Binds ExerciseInfo items to train_item rows. Each row shows an image, either loaded from imgUrl
 * through xUtils BitmapUtils or a bundled default, plus the project name and the project names
 * from the item's sportList joined by spaces. Tapping a row starts TrainDetailsActivity with the
 * item's id as the "coachId" extra. The caller's list replaces the empty default list and is held
 * by reference.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.exercise.TrainDetailsActivity;
import com.sollalia.bean.ExerciseInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainAdapter extends BaseAdapter{

	private List<ExerciseInfo> mList = new ArrayList<ExerciseInfo>();
	private Context mContext;
	
	public TrainAdapter(Context context, List<ExerciseInfo> list) {
		mContext = context;
		mList = list;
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
		Holder holder;
		if(convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.train_item, parent, false);
			holder.headIv = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.proTv = (TextView) convertView.findViewById(R.id.tv_project_name);
			holder.sportTv = (TextView) convertView.findViewById(R.id.tv_sport);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String headUrl = mList.get(position).getImgUrl();
		// A null URL, an empty one or the literal text "null" counts as no image, so the bundled
		// n_head drawable is shown and no load is attempted.
		if (headUrl == null || headUrl.equals("") || headUrl.equals("null")) {
			holder.headIv.setImageResource(R.drawable.n_head);
		} else {
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.headIv, headUrl);// 加载url
		}
		
		holder.proTv.setText(mList.get(position).getProjectName());
		// Each sport's project name is followed by one space, so sports "A" and "B" give "A B "
		// with a trailing space, and an empty sportList gives an empty label.
		StringBuffer stringBuffer = new StringBuffer();
		for (ExerciseInfo sportInfo : mList.get(position).getSportList()) {
			stringBuffer.append(sportInfo.getProjectName() + " ");
		}
		holder.sportTv.setText(stringBuffer.toString());
		ProjectAdapter projectAdapter = new ProjectAdapter(mContext, mList.get(position).getSportList());

		// The listener is replaced on every bind and reads the item at the captured position when
		// the click happens.
		holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starTrainDetailsActivity(mList.get(position).getId());

			}
		});
		return convertView;
	}
	
	class Holder {
		TextView proTv, sportTv;
		ImageView headIv;
		RelativeLayout relativeLayout;
	}
	
	/**
	 * Any exception from building or starting the intent is printed and swallowed, so a failed tap
	 * has no visible effect.
	 */
	private void starTrainDetailsActivity(int coachId) {
		try {
			Intent intent = new Intent(mContext, TrainDetailsActivity.class);
			intent.putExtra("coachId", coachId);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
