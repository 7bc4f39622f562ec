/*
 * Lists the device's image albums, taken from AlbumHelper, in a two-column grid; tapping an album
 * opens ImageGridActivity with that album's images. The static instance lets other screens finish
 * this activity, and the static bitmap holds a placeholder decoded from a drawable. The back and
 * skip buttons, the latter labelled cancel, both just finish the activity.
 */
package com.sollalia.activitys.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.adapter.ImageBucketAdapter;
import com.sollalia.bean.ImageBucket;
import com.sollalia.utils.AlbumHelper;
import com.sollalia.utils.GjtcUtils;

import java.io.Serializable;
import java.util.List;

public class PicturesActivity extends Activity {
	private TextView titletv,skipTv;
	private GridView gridView;
	private AlbumHelper helper;
	private Context mContext;
	private List<ImageBucket> dataList;
	private ImageBucketAdapter adapter;
	public static Bitmap bitmap;
	/**
	 * Extra key under which an album's image list is passed to ImageGridActivity.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Set in onCreate and never cleared here, so it keeps pointing at the last created instance.
	 */
	public static PicturesActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures_activity);
		mContext = this;
		instance = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		helper = AlbumHelper.getHelper();
		// The helper is set up with the application context before initData asks it for albums.
		helper.init(getApplicationContext());
		initView();
		initData();
	}

	private void initView() {
		titletv = (TextView) findViewById(R.id.tv_title);
		skipTv = (TextView) findViewById(R.id.tv_skip);
		skipTv.setVisibility(View.VISIBLE);
		titletv.setText(mContext.getResources().getString(R.string.albums));
		skipTv.setText(mContext.getResources().getString(R.string.cancel));
		gridView = (GridView) findViewById(R.id.gridview);
	}

	private void initData() {
		dataList = helper.getImagesBucketList(false);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		adapter = new ImageBucketAdapter(this, dataList);
		// Each column is half the window width minus 80 pixels; a 1080-pixel-wide window gives
		// 460.
		gridView.setColumnWidth(GjtcUtils.getWindow(mContext).getWidth()/2-80);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(11);
		gridView.setVerticalSpacing(11);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				starImageGridActivity(position);
			}
		});
	}
	
	/**
	 * Passes the tapped album's imageList as a Serializable extra; any failure, such as an
	 * out-of-range position or a list that cannot be cast, is swallowed and nothing opens.
	 */
	private void starImageGridActivity(int position){
		try {
			Intent intent = new Intent(mContext, ImageGridActivity.class);
			intent.putExtra(EXTRA_IMAGE_LIST,
					(Serializable) dataList.get(position).imageList);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	public void onBack(View view){
		finish();
	}
	
	/**
	 * Bound to the button labelled cancel; like onBack it only closes this screen.
	 */
	public void onSkip(View view){
		finish();
	}
	
}
