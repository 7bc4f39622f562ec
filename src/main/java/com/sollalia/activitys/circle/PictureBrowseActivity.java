/*
 * Shows the images named in the comma-separated "data" extra in a Gallery, starting at the index
 * from the "id" extra. Each selection updates a counter such as "2/3张", where the first number is
 * the position and the second is the image count.
 */
package com.sollalia.activitys.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.gj.test.R;
import com.sollalia.adapter.PicturshowAdapter;
import com.sollalia.utils.GjtcUtils;

public class PictureBrowseActivity extends BaseActivity {
	private static final boolean DEBUG = false;
	private static final String TAG = "PictureBrowseActivity";
	private String imgUrl;
	private Gallery gallery;
	private TextView numTv;
	private int postion;
	private Context mContext;
	private int item = 0;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.picture_browse_activity);
		mContext = this;
		GjtcUtils.setStatusBar(PictureBrowseActivity.this, mContext.getResources().getColor(R.color.title_color));
		initView();
	}

	private void initView() {
		gallery = (Gallery) findViewById(R.id.gallery);
		numTv = (TextView) findViewById(R.id.tv_num);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// Without an "id" extra, the gallery starts at index 1, which is the second image.
		postion = intent.getIntExtra("id", 1);
		imgUrl = intent.getStringExtra("data");
		// String.split drops trailing empty strings, so "a,b," gives two images.
		PicturshowAdapter adapter = new PicturshowAdapter(mContext,imgUrl.split(","));
		gallery.setAdapter(adapter);
		gallery.setSelection(postion);
		gallery.setSpacing(10);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				item = position;
				// The position is zero-based, so one is added: selecting index 1 of three images
				// shows "2/3张".
				refreshText((position+1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
   /**
    * Receives a one-based position and writes it over the total image count into numTv.
    */
   private void refreshText(int position) {
	if(numTv!=null){
	   if(position==0 && imgUrl.split(",").length>0){
		 numTv.setText((1+0) + "/" + imgUrl.split(",").length + "张");
	   }else{
		 numTv.setText(position + "/" + imgUrl.split(",").length + "张");
	     }
	}
  }


}
