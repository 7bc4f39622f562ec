/*
 * Shows the stored user's name and avatar and sends taps on its rows to other screens. The user
 * comes from GjtcUtils.getPreUser. The name falls back to the nickname, and the avatar to a
 * built-in drawable, when the stored value is null, empty or the text "null". onClick maps each
 * view id to a method that starts one activity and catches any exception. onResume draws the
 * avatar again.
 */
package com.sollalia.activitys.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.settings.ui.SetActivity;
import com.sollalia.utils.GjtcUtils;
import com.lidroid.xutils.BitmapUtils;

/**
 *  个人主页
 *
 */
public class PersonalFragment extends Fragment implements View.OnClickListener{

	private TextView nameTv,orderTv,collectionTv,friendTv,setTv;
	private ImageView headIv;
	private LinearLayout llayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.personal_fragment, null);
		
		initView(view);
		return view;
	}

	private void initView(View view) {
		
		headIv = (ImageView) view.findViewById(R.id.iv_icon);
		nameTv = (TextView) view.findViewById(R.id.tv_name);
		orderTv = (TextView) view.findViewById(R.id.tv_order);
		collectionTv = (TextView) view.findViewById(R.id.tv_collection);
		friendTv = (TextView) view.findViewById(R.id.tv_friend);
		setTv = (TextView) view.findViewById(R.id.tv_setting);
		llayout = (LinearLayout) view.findViewById(R.id.llayout);
		llayout.setOnClickListener(this);
		
		initData();
	}

	private void initData() {
		
		String mNameString = GjtcUtils.getPreUser(getActivity()).getName();
		// The name counts as missing when it is null, empty or the four-letter text "null"; the
		// nickname is shown instead and is not checked itself.
		if(mNameString == null || "".equals(mNameString) || "null".equals(mNameString)){
			mNameString = GjtcUtils.getPreUser(getActivity()).getNickname();
		}else{
			mNameString = GjtcUtils.getPreUser(getActivity()).getName();
		}
		nameTv.setText(mNameString);
		orderTv.setOnClickListener(this);
		collectionTv.setOnClickListener(this);
		friendTv.setOnClickListener(this);
		setTv.setOnClickListener(this);
		
		String headUrl = GjtcUtils.getPreUser(getActivity()).getPicture();
		
		if(headUrl == null || headUrl.equals("") || headUrl.equals("null")){
			headIv.setImageResource(R.drawable.n_head);
		}else{

			// xUtils BitmapUtils loads the URL in the background and sets the image on headIv when
			// it is ready.
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(headIv, headUrl);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.tv_collection:
				
				starCollection();
				break;
				
			case R.id.tv_order:
				
				starOrder();
				break;
				
			case R.id.tv_friend:
				
				starFriend();
				break;
				
			case R.id.tv_setting:
				
				starSetting();
				break;
				
			// The header row opens the profile editing screen.
			case R.id.llayout:
				
				starModifyPersonalActivity();
				break;
			default:
				break;
		}
		
	}
	
	//前往收藏
	private void starCollection(){
		
		try {
			
			// Any exception from startActivity, such as an unregistered target, is caught and
			// printed, and the tap then does nothing.
			Intent intent = new Intent(getActivity(), MyCollectionFragment.class);
			startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//前往订单
	private void starOrder(){
		
		try {
			
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//前往好友
	private void starFriend(){
		
		try {
			Intent intent = new Intent(getActivity(), FriendatActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//前往设置
	private void starSetting(){
		
		try {
			
			Intent intent = new Intent(getActivity(), SetActivity.class);
			startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void starModifyPersonalActivity(){
		
		try {
			
			Intent intent = new Intent(getActivity(), ModifyPersonalActivity.class);
			startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Runs on every return to the fragment, so an avatar changed elsewhere is drawn again; the
		// name is set only in initData.
		String headUrl = GjtcUtils.getPreUser(getActivity()).getPicture();
		
		if(headUrl == null || headUrl.equals("") || headUrl.equals("null")){
			headIv.setImageResource(R.drawable.n_head);
		}else{

			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(headIv, headUrl);
		}
	}
}
