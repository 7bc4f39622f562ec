/*
 * Displays a QR code for the app's download link, sized to the screen width, and lets the user
 * share it. onSkip saves the bitmap as a PNG named after the app, then opens a share chooser. The
 * image goes as an attachment when the file exists; otherwise the share falls back to plain text,
 * and both forms carry the download link as text.
 */
package com.sollalia.activitys.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.utils.EncodingUtil;
import com.sollalia.utils.FileUtils;
import com.sollalia.utils.GjtcUtils;
import com.google.zxing.WriterException;

import java.io.File;

public class EncodingActivity extends Activity {
	
	private ImageView ewmIv;
	private TextView titleTv;
	private TextView shareTv;
	/**
	 * Set in initView and read by onSkip; stays null if encoding failed.
	 */
	Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encoding_activity);
		initView();
	}

	private void initView() {
		ewmIv = (ImageView)findViewById(R.id.ewm_image);
		titleTv = (TextView)findViewById(R.id.tv_title);
		shareTv = (TextView)findViewById(R.id.tv_skip);
		shareTv.setVisibility(View.VISIBLE);
		shareTv.setText(getApplicationContext().getResources().getString(R.string.share));
		titleTv.setText(getApplicationContext().getResources().getString(R.string.encoding));
		try {
		 bitmap = EncodingUtil.createQRCode("http://www.fitness-app.example/apk/download/好身体.apk", GjtcUtils.getWindow(getApplicationContext()).getWidth());
		 } catch (WriterException e) {
		   e.printStackTrace();
		 }
		// After a WriterException, null is set here and the view shows no code.
		ewmIv.setImageBitmap(bitmap);	
	}
	
	public void onBack(View view) { // 返回
		finish();
	}
	
	public void onSkip(View view){
		FileUtils.saveEncodingBitmap(bitmap, getApplicationContext().getResources().getString(R.string.app_name)+".png");
		Intent intent=new Intent(Intent.ACTION_SEND);
		// This path must match the name passed to saveEncodingBitmap above, or the share falls
		// back to plain text.
		String imgPath = FileUtils.SDPATH + getApplicationContext().getResources().getString(R.string.app_name)+".png";
		File f = new File(imgPath);
		if (f != null && f.exists() && f.isFile()){
		    intent.setType("image/png");
		    Uri u = Uri.fromFile(f);
		    intent.putExtra(Intent.EXTRA_STREAM, u);
		}else{
		    intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, getApplicationContext().getResources().getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "http://www.fitness-app.example/apk/download/好身体.apk");
		// The chooser is titled with this activity's title.
		startActivity(Intent.createChooser(intent, getTitle()));
	}
}
