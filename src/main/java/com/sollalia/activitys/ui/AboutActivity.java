/*
 * Shows an about screen with the app name followed by its version name, a rights notice and a
 * title, and opens the directions, encoding and suggestion screens from three click handlers.
 */
package com.sollalia.activitys.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.settings.ui.EncodingActivity;
import com.sollalia.activitys.settings.ui.UserDirectionsActivity;
import com.sollalia.utils.GjtcUtils;

public class AboutActivity extends Activity {

	private Context mContext;
	
	private TextView nameTv;
	private TextView versionTv;
	private TextView titleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		mContext=this;
		GjtcUtils.setStatusBar(this,mContext.getResources().getColor(R.color.title_color));
		initView();
	}
	
	public void initView(){
		titleTv = (TextView) findViewById(R.id.tv_title);
        nameTv = (TextView) findViewById(R.id.about_name_tv);
        versionTv = (TextView) findViewById(R.id.about_js_tv);
        // The version name is appended straight after the app name with no separator.
        nameTv.setText(mContext.getResources().getString(R.string.app_name) 
                + GjtcUtils.getPackageVersionName(mContext));
        versionTv.setText(mContext.getResources().getString(R.string.reserved));
        titleTv.setText(mContext.getResources().getString(R.string.about));
	}
	
	/**
	 * onBack and the three handlers below take a View, the form Android needs for a method named
	 * in a layout's onClick attribute.
	 */
	public void onBack(View v){
		finish();
	}
	
	public void onDirections(View view){
		starUserDirectionsActivity();
	}
	
    private void starUserDirectionsActivity(){
    	Intent intent = new Intent(getApplicationContext(),
    			UserDirectionsActivity.class);
    	// Any failure to start the screen, such as ActivityNotFoundException, is caught and
    	// ignored, so the tap does nothing; onEncoding and onSuggestion behave the same way.
    	try {
    		startActivity(intent);
    	} catch (Exception e) {
    		
    	}
    }
    
    public void onEncoding(View view){
    	Intent intent = new Intent(mContext,EncodingActivity.class);
    	try {
    		startActivity(intent);
    	} catch (Exception e) {
    		
    	}
    }
    
    public void onSuggestion(View view){
    	Intent intent = new Intent(getApplicationContext(),
    			SuggestionActivity.class);
    	try {
    		startActivity(intent);
    	} catch (Exception e) {
    		
    	}
    }
}
