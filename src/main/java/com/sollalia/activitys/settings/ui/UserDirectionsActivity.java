/*
 * Shows three headings, each of which toggles its own content text below it. A click on a heading
 * shows the content and loads its text from string resources, and the next click hides it again.
 * Each heading has its own flag, so the three sections open and close independently.
 */
package com.sollalia.activitys.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;

public class UserDirectionsActivity extends Activity implements OnClickListener{
	
	private Context mContext;
	private TextView titleTv;
	private TextView mzsmTv;
	private TextView xkzTv;
	private TextView sysmTv;
	
	private TextView mzsmContentTv;
	private TextView xkzContentTv;
	private TextView sysmConentTv;
	
	/**
	 * Each flag is true while its content is hidden, so the first click shows it and sets the flag
	 * false.
	 */
	private boolean isMzsm = true;
	private boolean isXkz = true;
	private boolean isSysm = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdirections);
		mContext = this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		initView();
	}
	
	private void initView(){
		titleTv = (TextView)findViewById(R.id.tv_title);
		mzsmTv = (TextView)findViewById(R.id.mzsm_tv);
		mzsmContentTv = (TextView)findViewById(R.id.mzsm_content_tv);
		mzsmTv.setOnClickListener(this);
		xkzTv = (TextView)findViewById(R.id.xkz_tv);
		xkzContentTv = (TextView)findViewById(R.id.xkz_content_tv);
		xkzTv.setOnClickListener(this);
		sysmTv = (TextView)findViewById(R.id.sysm_tv);
		sysmConentTv = (TextView)findViewById(R.id.sysm_content_tv);
		sysmTv.setOnClickListener(this);
		titleTv.setText(mContext.getResources().getString(R.string.user_directions));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mzsm_tv:{
				if(isMzsm){
					isMzsm = false;
					mzsmContentTv.setVisibility(View.VISIBLE);
					// The text is set again each time the section is shown, not once at startup.
					mzsmContentTv.setText(mContext.getResources().getString(R.string.disclaimer));
				}else{
					isMzsm = true;
					mzsmContentTv.setVisibility(View.GONE);
				}
				break;
			}
				
			case R.id.xkz_tv:{
				if(isXkz){
					isXkz = false;
					xkzContentTv.setVisibility(View.VISIBLE);
					xkzContentTv.setText(mContext.getResources().getString(R.string.license));
				}else{
					isXkz = true;
					xkzContentTv.setVisibility(View.GONE);
				}
				break;
			}
			case R.id.sysm_tv:{
				if(isSysm){
					isSysm = false;
					sysmConentTv.setVisibility(View.VISIBLE);
					sysmConentTv.setText(mContext.getResources().getString(R.string.directions));
				}else{
					isSysm = true;
					sysmConentTv.setVisibility(View.GONE);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Finishes the screen; it has the View-parameter signature that a layout onClick attribute
	 * needs.
	 */
	public void onBack(View view){
		finish();
	}
}
