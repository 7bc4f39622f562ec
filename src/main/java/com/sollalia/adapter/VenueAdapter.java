/*
 * Binds VenueInfo items to venue_item rows showing a thumbnail, the venue name, address and type
 * text, and a button label chosen by status. Tapping a row opens VenueDetailsActivity with the
 * venue id as the "id" extra. Child views are looked up once per inflated row and reused through
 * the view tag. The caller's list replaces the empty default list and is shared by reference.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.venue.VenueDetailsActivity;
import com.sollalia.bean.VenueInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class VenueAdapter extends BaseAdapter{
	
	private List<VenueInfo> mList = new ArrayList<VenueInfo>();
	private Context mContext;
	
	public VenueAdapter(Context context, List<VenueInfo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.venue_item, parent, false);
			holder.headIv = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.venueNameTv = (TextView) convertView.findViewById(R.id.tv_venue_name);
			holder.addressTv = (TextView) convertView.findViewById(R.id.tv_address);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.relativelayout); 
			holder.typeTv = (TextView) convertView.findViewById(R.id.tv_sport_type);
			holder.phoneBtn = (Button) convertView.findViewById(R.id.btn_phone);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String url = mList.get(position).getSmallUrl();
		// A null URL, an empty one or the literal text "null" falls back to n_venue_head;
		// otherwise BitmapUtils loads smallUrl into the image view.
		if (url == null || url.equals("") || url.equals("null")) {
			holder.headIv.setImageResource(R.drawable.n_venue_head);
		} else {
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.headIv, url);// 加载url
		}
		holder.venueNameTv.setText(mList.get(position).getVenueName());
		holder.addressTv.setText(mList.get(position).getAddress());
		holder.typeTv.setText(mList.get(position).getType());
		int status = mList.get(position).getStatus();
		// Status 1 labels the button with R.string.phone_make and status 2 with
		// R.string.online_make; any other status leaves the label unchanged by this call.
		if(status == 1) {
			holder.phoneBtn.setText(mContext.getString(R.string.phone_make));
		} else if(status == 2){
			holder.phoneBtn.setText(mContext.getString(R.string.online_make));
		}
		// The selector background is reapplied on every bind, and a fresh click listener replaces
		// the previous one, so a tap follows this row's current position.
		holder.layout.setBackgroundResource(R.drawable.listview_item_selector);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starVenueDetailsActivity(mList.get(position).getId());
			}
		});
		return convertView;
	}
	
	class Holder {
		TextView venueNameTv, addressTv, typeTv;
		Button phoneBtn;
		ImageView headIv;
		RelativeLayout layout;
	}
	
	/**
	 * Exceptions from building or starting the intent are printed and swallowed rather than passed
	 * on to the click handler.
	 */
	private void starVenueDetailsActivity(int id) {
		try {
			Intent intent = new Intent(mContext, VenueDetailsActivity.class);
			intent.putExtra("id", id);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
