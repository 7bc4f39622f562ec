/*
 * Runs the first step of a phone-based password reset: it takes a phone number, checks it, and
 * asks the server to send a verification code. onClick checks the number and the network before
 * calling startCodeRequest. That method holds a partial wake lock, shows a loading dialog and
 * posts JSON through HttpConnection, with a fresh ResetHandle as the callback. ResetHandle handles
 * the connection's messages: code 200 opens AccountResetByPhoneAndLoginActivity with the typed
 * number, 401 clears data and goes to login, and any other code shows the server's message.
 */
package com.sollalia.activitys.account.find;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountResetByPhoneActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AccountResetByPhoneActivity";

	private static final boolean DEBUG = false;

	private EditText mPhoneEditText;
	private Button mSendButton;
	private Handler handler;

	private Context mContext;

	private Dialog myDialog;

	private static final String url = "http://www.sportsapp.example/sports-web/user/password/code";

	private PowerManager.WakeLock wl;

	private PowerManager pm;

	private String mLocalPhoneNumber;

	/**
	 * Set in onCreate so that AccountResetByPhoneAndLoginActivity can finish this screen when the
	 * flow ends; it points at the most recently created instance.
	 */
	public static AccountResetByPhoneActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reset_by_phone_activity);
		mContext = this;

		instance = this;

		GjtcUtils.setStatusBar(this,
				mContext.getResources().getColor(R.color.title_color));

		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Acquired in startCodeRequest and released by ResetHandle, so the CPU keeps running while
		// the request is in flight.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

		// The line number is read only when GjtcUtils reports a SIM; otherwise mLocalPhoneNumber
		// stays null.
		if (GjtcUtils.iSSim(mContext)) {
			mLocalPhoneNumber = getLocalPhoneNumber(AccountResetByPhoneActivity.this);
		}

		initView();

	}

	private void initView() {

		mPhoneEditText = (EditText) findViewById(R.id.phone_edittext);
		mPhoneEditText.setOnClickListener(this);

		mSendButton = (Button) findViewById(R.id.send_button);
		mSendButton.setOnClickListener(this);

		mTitleTextView = (TextView) findViewById(R.id.tv_title);

		mTitleTextView.setText(mContext.getResources().getString(
				R.string.enter_phonenumber));
	}

	private TextView mTitleTextView;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.send_button:
			// The format check runs first, so a malformed number shows invalid_phone_number and no
			// request is made.
			if (!GjtcUtils.isPhoneNumber(mPhoneEditText.getText().toString())) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.invalid_phone_number),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (mPhoneEditText.getText().toString().isEmpty()) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.please_enter_phonenumber),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 检测网络是否已打开
			if (GjtcUtils.isNetworkAvailable(this)) {
				// A request starts only when a network is available; otherwise a long toast is
				// shown and nothing else changes.
				startCodeRequest();
			} else {
				Toast.makeText(this, R.string.open_the_network, Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}

	}

	public void startCodeRequest() {
		try {
			if (wl != null) {
				wl.acquire();
				// With reference counting off, a single release frees the lock even if the button
				// was pressed several times and acquire ran more than once.
				wl.setReferenceCounted(false);
			}
			// Each request gets its own handler; it is created on the thread that calls this
			// method (the UI thread for a click), so its messages are handled on that thread's
			// looper.
			handler = new ResetHandle();
			myDialog = GjtcUtils.createLoadingDialog(mContext,
					getString(R.string.pull_to_refresh_refreshing_label), true);
			myDialog.show();
			StringBuffer sf = new StringBuffer(url);
			HttpConnection conn = new HttpConnection(handler);
			// The body is the JSON built by JsonUtils.getSendPhoneJson from the typed number; an
			// exception while building or sending it is only printed.
			conn.post(sf.toString(),
					JsonUtils.getSendPhoneJson(
							mPhoneEditText.getText().toString()).toString(),
					null, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断号码去掉空格后是否以1开头且为11位
	 */
	private boolean isMobilePhoneNumber(Context context,
			String PhoneNumberStr) {
			boolean isOK = false;
			if (TextUtils.isEmpty(PhoneNumberStr.trim().toString())) {

				isOK = false;
			}

			// Example: "138 0013 8000" becomes "13800138000", which starts with 1 and has 11
			// characters, so the result is true; a null string throws at trim.
			String newPhoneNumber = PhoneNumberStr.replaceAll(" ", "");

			if (newPhoneNumber.startsWith("1")
					&& newPhoneNumber.length() == 11) {
				isOK = true;
			}

			return isOK;

	}

	private void startAccountResetByPhoneAndLoginActivity() {
		Intent intent = new Intent(mContext,
				AccountResetByPhoneAndLoginActivity.class);
		// Stored under the key "phone", which AccountResetByPhoneAndLoginActivity reads in
		// onCreate.
		intent.putExtra("phone", mPhoneEditText.getText().toString());
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public class ResetHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				if (wl != null) {
					wl.release();
				}
				myDialog.dismiss();
				break;
			case HttpConnection.DID_ERROR:
				if (wl != null) {
					wl.release();
				}
				myDialog.dismiss();
				if(GjtcUtils.isCookId(mContext)){
					GjtcUtils.cleanCookId(mContext);
				}
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.service_error),
						Toast.LENGTH_SHORT).show();
				break;
			case HttpConnection.JSON_SUCCEED:
				myDialog.dismiss();
				try {
					// msg.obj holds the response text; text that is not JSON, or has no code
					// field, throws JSONException, which is printed, and the wake lock is still
					// released below.
					JSONObject ject = new JSONObject(msg.obj.toString());
					if(GjtcUtils.isCookId(mContext)){
						GjtcUtils.cleanCookId(mContext);
					}
					if (ject.getInt("code") == 200) {
						// 验证码请求成功，转第三个页面
						startAccountResetByPhoneAndLoginActivity();
					}else if(ject.getInt("code") == 401){
						// 401 goes through startLoginActivity, which clears stored data and closes
						// this screen.
						startLoginActivity(mContext);
					}  else {
						if(GjtcUtils.isCookId(mContext)){
							GjtcUtils.cleanCookId(mContext);
						}
						// Any code other than 200 or 401 shows the server's message field as a
						// toast.
						Toast.makeText(mContext, ject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (wl != null) {
					wl.release();
				}
				break;
			default:
				break;
			}
		}

	}

	private void startLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		try {
			// Stored data is cleared before LoginActivity starts; an ActivityNotFoundException is
			// only printed.
			GjtcUtils.cleanData(mContext);
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 获取当前用户的手机号码
	 */
	public String getLocalPhoneNumber(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getLine1Number();
	}

	/**
	 * Takes a View so it can be wired as a click handler; it only closes the screen.
	 */
	public void onBack(View view) {
		finish();
	}

}
