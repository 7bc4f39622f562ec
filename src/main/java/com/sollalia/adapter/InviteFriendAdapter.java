/*
 * Shows IFriendInfo invitations as rows of invite_friend_item: nickname, title, labelled address,
 * sport type and start time, a sex restriction, a pay type, a head image and join and comment
 * counts. Three tap targets on each row open DetailsActivity with the same id, groupId and
 * createBy extras and differ only in the type extra: 1 for the whole row, 2 for the comment count,
 * 3 for the join count. Rows are recycled through a Holder kept in the view tag.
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
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.bean.IFriendInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendAdapter extends BaseAdapter {
	private static final String TAG = "InviteFriendAdapter";
	private static final boolean DEBUG = false;
	/**
	 * The empty list is replaced by the constructor's list, so the adapter reads the caller's list
	 * and shows later changes to it once notifyDataSetChanged is called.
	 */
	private List<IFriendInfo> mList = new ArrayList<IFriendInfo>();
	private Context mContext;

	public InviteFriendAdapter(Context context, List<IFriendInfo> list) {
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
		Holder hodler = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invite_friend_item, parent, false);
			hodler.usernameTv = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			hodler.addressTv = (TextView) convertView.findViewById(R.id.tv_address);
			hodler.sportNameTv = (TextView) convertView.findViewById(R.id.tv_type);
			hodler.beginTimeTv = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.payTypeTv = (TextView) convertView.findViewById(R.id.tv_pay);
			hodler.sexTv = (TextView) convertView.findViewById(R.id.tv_sex);
			hodler.joinNumTv = (TextView) convertView.findViewById(R.id.tv_join);
			hodler.commentNumTv = (TextView) convertView.findViewById(R.id.tv_comment);
			hodler.pictuerIv = (ImageView) convertView.findViewById(R.id.iv_head);
			hodler.relativelayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
			convertView.setTag(hodler);
		}else{
			hodler = (Holder)convertView.getTag();
		}
		
		hodler.usernameTv.setText(mList.get(position).getNickname());
		hodler.titleTv.setText(mList.get(position).getTitle());
		// Each label is the resource string followed by ":  " and the value, e.g. an address
		// "Park" shows as the sport_address text, then ":  Park".
		hodler.addressTv.setText(mContext.getResources().getString(R.string.sport_address)+":  "+mList.get(position).getAddress());
		hodler.sportNameTv.setText(mContext.getResources().getString(R.string.sport_type)+":  "+mList.get(position).getSportName());
		hodler.beginTimeTv.setText(mContext.getResources().getString(R.string.sports_time)+":  "+mList.get(position).getBeginTime());
		
		//是否限制性别 1-男 2-女 其他不限
		int sex = mList.get(position).getSex();
		// Any value other than 1 or 2, including 0, shows the unlimited string.
		if(sex == 1){
			hodler.sexTv.setText(mContext.getResources().getString(R.string.man));
		}else if(sex == 2){
			hodler.sexTv.setText(mContext.getResources().getString(R.string.woman));
		}else{
			hodler.sexTv.setText(mContext.getResources().getString(R.string.unlimited));
		}
		
		//费用类型 2-AA制
		if(mList.get(position).getPayType() == 1){
			// Only 1 and 2 get their own strings; every other payType falls through to
			// R.string.qqk.
			hodler.payTypeTv.setText(mContext.getResources().getString(R.string.wqk));
		}else if(mList.get(position).getPayType() == 2){
			hodler.payTypeTv.setText(mContext.getResources().getString(R.string.aaz));
		}else{
			hodler.payTypeTv.setText(mContext.getResources().getString(R.string.qqk));
		}
		
		String headUrl = mList.get(position).getPicture();
		// The literal text "null" counts as a missing URL; only a non-empty real value is loaded,
		// and every other case sets n_head, which also replaces an image left on a recycled row.
		if (headUrl != null && !headUrl.equals("") && !headUrl.equals("null")) {
			// A new BitmapUtils is created on each bind that has a URL.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(hodler.pictuerIv, headUrl);
		}else{
			hodler.pictuerIv.setImageResource(R.drawable.n_head);
		}
		
		// Prefixing "" turns the int counts into strings; passing the int itself to setText would
		// be read as a resource id.
		hodler.joinNumTv.setText(""+mList.get(position).getJoinNum());
		hodler.commentNumTv.setText(""+mList.get(position).getCommentNum());
		
		// Listeners capture the final position and read the list when tapped, so they act on
		// whatever entry sits at that index at tap time.
		hodler.joinNumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starInviteDetailsActivity(mList.get(position).getId(),
						mList.get(position).getGroupId(), 3,
						mList.get(position).getCreateBy());
			}
		});
		
		hodler.commentNumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starInviteDetailsActivity(mList.get(position).getId(),
						mList.get(position).getGroupId(), 2,
						mList.get(position).getCreateBy());
			}
		});
		hodler.relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starInviteDetailsActivity(mList.get(position).getId(),
						mList.get(position).getGroupId(), 1,
						mList.get(position).getCreateBy());
			}
		});
		return convertView;
	}
	
	/**
	 * Failures building or starting the Intent are caught and only printed.
	 */
	private void starInviteDetailsActivity(int id,String groupId,int type,int createBy) {
		try {
			Intent intent = new Intent(mContext, DetailsActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("groupId", groupId);
			intent.putExtra("type", type);
			intent.putExtra("createBy", createBy);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class Holder{
		ImageView pictuerIv;
		TextView usernameTv,titleTv,addressTv,sportNameTv,beginTimeTv,payTypeTv,sexTv,joinNumTv,commentNumTv;
		RelativeLayout relativelayout;
	}
}
