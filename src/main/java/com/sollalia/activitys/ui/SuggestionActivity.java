/*
 * Sends the text typed in the feedback box, along with the device model and the app version, to
 * the feedback endpoint. onSend checks for text and a network connection, then request acquires a
 * partial wake lock, shows a loading dialog and posts through HttpConnection. MyHandle receives
 * the outcome as messages, and each message kind it handles dismisses the dialog and releases the
 * lock. A code 200 reply also clears the box.
 */
package com.sollalia.activitys.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *投诉建议
 */
public class SuggestionActivity extends Activity {
	private Button sendBtn;
	private EditText editText;
	private Context mContext;
	private Dialog myDialog;
	private PowerManager pm;
	private TextView titleTv;
	private PowerManager.WakeLock wl;
	private static final boolean DEBUG = false;
	private static final String TAG = "SuggestionActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_activity);
		mContext = this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Held only while the feedback request runs.
		wl= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SuggestionActivity");
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		initView();
	}

	private void initView() {
		sendBtn = (Button) findViewById(R.id.btn_send);
		editText = (EditText) findViewById(R.id.et_comment);
		titleTv =(TextView) findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.suggestion));
	}

	/**
	 * 回退
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}

	/**
	 * 发布
	 * @param view
	 */
	public void onSend(View view){
		// Text of only whitespace has a non-zero length and is sent.
		if (editText.getText().toString().length()==0) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.data_tips), Toast.LENGTH_SHORT).show();
		} else {
			if (GjtcUtils.isNetworkAvailable(mContext)) {
				request();
			}else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * 发布请求
	 */
	public void request(){
		try {
			if(wl!= null){
				wl.acquire();
				// Not reference counted, so one release in the handler frees the lock even after
				// several submits.
				wl.setReferenceCounted(false);
			}
			myDialog = CustomDialog.createLoadingDialog(mContext, "");
			myDialog.show();
			// A Handler created with no Looper binds to the calling thread, so replies are handled
			// on the thread that called request.
			MyHandle handler = new MyHandle();
			String url = "http://api.example/sports-web/common/feedback";
			StringBuffer sb = new StringBuffer(url);
			// The JSON body carries the text, Build.MODEL and the package version name, and the
			// handler receives the response.
			new HttpConnection(handler).post(sb.toString(), JsonUtils.getSuggestion(editText.getText().toString(),Build.MODEL,GjtcUtils.getPackageVersionName(mContext)).toString(), null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class MyHandle extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.JSON_SUCCEED:
				myDialog.dismiss();
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// Only code 200 confirms and clears the text; any other code leaves the text
					// in place without a message.
					if (200 == json.getInt("code")) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.submit_succes), Toast.LENGTH_SHORT).show();
						editText.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(wl!= null){
					wl.release();
				}
				break;
			// DID_START is handled like the end states, closing the dialog and freeing the lock.
			case HttpConnection.DID_START:
				if(wl!= null){
					wl.release();
				}
				myDialog.dismiss();
				break;
			case HttpConnection.DID_ERROR:
				myDialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				if(wl!= null){
					wl.release();
				}
				break;
			case HttpConnection.DID_SUCCEED:
				if(wl!= null){
					wl.release();
				}
				myDialog.dismiss();
				break;
			}
		}
	}
	
}
