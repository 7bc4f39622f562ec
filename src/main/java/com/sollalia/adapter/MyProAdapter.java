/*
 * Binds a list of ExerciseInfo items to my_pro_item rows in one of two modes, fixed at
 * construction by type. In mode 1 the state button is labelled from the item's dateflag, and a row
 * tap opens ExerciseDetailsActivity. In mode 2 the label comes from orderStatus, and a tap opens
 * OrderDetailsActivity with both id and orderId. Before either screen starts, the launch helpers
 * finish any details activities still referenced by those classes' static instance fields. The
 * list is held by reference, so the caller and this adapter share it.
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
import com.sollalia.activitys.exercise.TrainDetailsActivity;
import com.sollalia.activitys.personal.OrderDetailsActivity;
import com.sollalia.bean.ExerciseInfo;

import java.util.List;

public class MyProAdapter extends BaseAdapter{

	private Context mContext;
	private List<ExerciseInfo> mList;
	/**
	 * Selects the mode: 1 for the dateflag and exercise path, 2 for the orderStatus and order
	 * path; any other value leaves the button text unset by this adapter and makes a row tap do
	 * nothing.
	 */
	private int type;
	
	public MyProAdapter(Context context, List<ExerciseInfo> list, int type) {
		mContext = context;
		mList = list;
		this.type = type;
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
		// The row id is the position itself, so ids shift when items are inserted, removed or
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// Holder stored as its tag and skips findViewById.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_pro_item, parent, false);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.stateBtn = (Button) convertView.findViewById(R.id.btn_state);
			holder.addressTv = (TextView) convertView.findViewById(R.id.tv_address);
			holder.typeTv = (TextView) convertView.findViewById(R.id.tv_sport_type);
			holder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.addressTv.setText(mList.get(position).getAddress());
		holder.typeTv.setText(mList.get(position).getSportName());
		holder.nameTv.setText(mList.get(position).getProjectName());
		holder.timeTv.setText(mList.get(position).getBeginTime());
		// Status codes are compared as strings with the constant first, so a null dateflag or
		// orderStatus matches no branch instead of throwing.
		if(type == 1) {
			String status = mList.get(position).getDateflag();
			if("1".equals(status)) {
				holder.stateBtn.setText(mContext.getResources().getString(R.string.pro_sign));
			} else if("2".equals(status)) {
				holder.stateBtn.setText(mContext.getResources().getString(R.string.pro_underway));
			} else if("3".equals(status)) {
				holder.stateBtn.setText(mContext.getResources().getString(R.string.pro_end));
			}
		} else if(type == 2) {
			String status = mList.get(position).getOrderStatus();
			if("0".equals(status)) {
				holder.stateBtn.setText(mContext.getResources().getString(R.string.order_cancel));
			} else if("1".equals(status)) {
				holder.stateBtn.setText(mContext.getResources().getString(R.string.order_is_pay));
			} else if("2".equals(status)) {
				holder.stateBtn.setText(mContext.getResources().getString(R.string.order_no_pay));
			} else if("3".equals(status)) {
				holder.stateBtn.setText(mContext.getResources().getString(R.string.order_no_exit_kuan));
			} else if("4".equals(status)) {
				holder.stateBtn.setText(mContext.getResources().getString(R.string.order_is_exit_kuan));
			}
		}
		
		// A new listener replaces the recycled row's old one on every bind; the final position is
		// captured, and the item is read from mList again when the click happens.
		holder.relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 1) {
					starExerciseDetailsActivity(mList.get(position).getId());
				} else if(type == 2) {
					starOrderDetailsActivity(mList.get(position).getId(), mList.get(position).getOrderId());
				}
			}
		});
		return convertView;
	}
	
	class Holder {
		TextView nameTv, timeTv, addressTv, typeTv;
		Button stateBtn;
		RelativeLayout relativelayout;
	}
	
	/**
	 * Finishes any live TrainDetailsActivity or ExerciseDetailsActivity before starting a fresh
	 * ExerciseDetailsActivity with the item id as extra "id"; any exception is printed and
	 * swallowed, so a failed tap leaves the current screen as it is.
	 */
	private void starExerciseDetailsActivity(int id) {
		try {
			if (TrainDetailsActivity.instance != null) {
				TrainDetailsActivity.instance.finish();
			}
			if (ExerciseDetailsActivity.instance != null) {
				ExerciseDetailsActivity.instance.finish();
			}
			Intent intent = new Intent(mContext, ExerciseDetailsActivity.class);
			intent.putExtra("id", id);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as starExerciseDetailsActivity, but it also finishes a live OrderDetailsActivity
	 * and passes both the "id" and "orderId" extras.
	 */
	private void starOrderDetailsActivity(int id, int orderId) {
		try {
			if (TrainDetailsActivity.instance != null) {
				TrainDetailsActivity.instance.finish();
			}
			if (ExerciseDetailsActivity.instance != null) {
				ExerciseDetailsActivity.instance.finish();
			}
			if (OrderDetailsActivity.instance != null) {
				OrderDetailsActivity.instance.finish();
			}
			Intent intent = new Intent(mContext, OrderDetailsActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("orderId", orderId);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
