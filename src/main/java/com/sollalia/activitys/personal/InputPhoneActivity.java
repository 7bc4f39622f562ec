/*
 * Collects a phone number and asks the server to send a verification code to it. onCreate reads
 * the device's own number when GjtcUtils reports a SIM. onClick validates the typed number and
 * checks the network before startCodeRequest posts to the phone endpoint with the number in the
 * path. ResetHandle handles the reply on the main thread. Code 200 opens InputVerifyActivity with
 * the number as the mobile extra, code 401 clears stored data and sends the user to LoginActivity,
 * and any other code shows the server message.
 */
package com.sollalia.activitys.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.utils.GjtcUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入电话号码页面
 */
public class InputPhoneActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AccountResetByPhoneActivity";
	private static final boolean DEBUG = false;
	/**
	 * Base endpoint; startCodeRequest appends "/" and the typed number.
	 */
	private static final String  url = "https://www.sportsclub.example/sports-web/user/phone";

	private Context mContext;

	private Handler handler;
	private EditText mPhoneEditText; // 电话号码
	private Button mSendButton; // 发送按钮

	/**
	 * Filled in onCreate only when a SIM is present.
	 */
	private String mLocalPhoneNumber; // 本地的手机号码

	private Dialog myDialog;

	private TextView titleTv;

	private PowerManager.WakeLock wl;// 使cpu一直工作

	/**
	 * Set in onCreate so other classes can reach the current screen.
	 */
	public static InputPhoneActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reset_by_phone_activity);
		mContext = this;
		instance = this;
		
		GjtcUtils.setStatusBar(this, mContext.getResources() .getColor(R.color.title_color)); // 设置状态栏着色

		// 如果有卡则获取手机的号码
		if (GjtcUtils.iSSim(mContext)) {
			mLocalPhoneNumber = getLocalPhoneNumber(this);
		}
		initView();
	}

	private void initView() {
		mPhoneEditText = (EditText) findViewById(R.id.phone_edittext);
		titleTv = (TextView) findViewById(R.id.tv_title);
		mPhoneEditText.setOnClickListener(this);
		mSendButton = (Button) findViewById(R.id.send_button);
		mSendButton.setOnClickListener(this);
		titleTv.setText(mContext.getResources().getString(
				R.string.enter_phonenumber));
	}

	// 提交手机号
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.send_button:
			// 监听手机号输入是否正确
			if (!GjtcUtils.isPhoneNumber(mPhoneEditText.getText().toString())) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.invalid_phone_number),
						Toast.LENGTH_SHORT).show();
			} else if (mPhoneEditText.getText().toString().isEmpty()) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.please_enter_phonenumber),
						Toast.LENGTH_SHORT).show();
			} else {// 向服务器发请求获取验证码
				if (GjtcUtils.isNetworkAvailable(this)) {
					startCodeRequest();
				} else {
					Toast.makeText(mContext, R.string.open_the_network,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}

	}

	public void startCodeRequest() {
		try {
			if (wl != null) {
				wl.acquire();
				wl.setReferenceCounted(false);
			}
			handler = new ResetHandle();
			// Kept in myDialog so ResetHandle can dismiss it on a reply, an error or a start
			// message.
			myDialog = GjtcUtils.createLoadingDialog(mContext, getString(R.string.pull_to_refresh_refreshing_label), true);
			myDialog.show();
			StringBuffer sf = new StringBuffer(url);
			// The number travels in the path: a typed 5551234 gives url + "/5551234", and the post
			// body is an empty string.
			sf.append("/" + mPhoneEditText.getText().toString());
			// 参数，请求的地址，请求是post方式
			new HttpConnection(handler).post(sf.toString(), "", null, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送验证码成功，打开验证码输入页面
	 */
	private void starInputVerifyActivity() {
		Intent intent = new Intent(mContext, InputVerifyActivity.class);
		// The mobile extra carries the number to the verification screen.
		intent.putExtra("mobile", mPhoneEditText.getText().toString());
		try {
			// Any launch failure is swallowed and this screen stays open.
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}
	private void startLoginActivity(Context context) {
		//未登录打开登录Intent
		Intent intent = new Intent(context, LoginActivity.class);

		try {
			//清除数据
			GjtcUtils.cleanData(mContext);
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**  
	 * 获取本地手机号码
	 */
	public String getLocalPhoneNumber(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		// Returns whatever the telephony service reports, which can be null or empty when the SIM
		// does not expose its number.
		return telManager.getLine1Number();
	}

	public class ResetHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.JSON_SUCCEED:
				myDialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(msg.obj.toString());

					// Code 200 moves on to verification, 401 forces a new login, and anything else
					// shows the message field.
					if (json.getInt("code")==200) {
						starInputVerifyActivity();
					} else if(json.getInt("code")==401){
						startLoginActivity(mContext);
					}else {
						Toast.makeText(
								mContext,
								json.getString("message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A body that is not JSON or lacks a code is only logged; the dialog is
					// already dismissed and the wake lock release below still runs.
					e.printStackTrace();
				}  
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.DID_SUCCEED:
				break;
			case HttpConnection.DID_ERROR:
				if (wl != null) {
					wl.release();
				}
				myDialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;
			case HttpConnection.DID_START:
				if (wl != null) {
					wl.release();
				}
				myDialog.dismiss();
				break;
			}
		}
	}

	/**
	 * Public with a View parameter, the signature a layout click attribute needs; it only closes
	 * the screen.
	 */
	public void onBack(View view) {
		finish();
	}
}
