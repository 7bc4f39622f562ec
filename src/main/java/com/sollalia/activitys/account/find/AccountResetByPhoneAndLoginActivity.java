/*
 * Runs the second step of the phone reset. It reads the number passed in by the first screen,
 * takes a verification code and the new password twice, and posts them to the reset endpoint.
 * onClick requires every field to be non-empty before calling startResetLoginRequest. That method
 * holds a wake lock, shows a loading dialog and sends JSON with MD5 hashes of both password
 * entries through HttpConnection. ResetLoginHandle handles the reply, and both 200 and 401 lead to
 * login, which clears stored data and finishes both reset screens.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.EncryUtil;
import com.sollalia.utils.GjtcUtils;

import org.json.JSONObject;

/**
 * 通过手机号码重置密码
 */

public class AccountResetByPhoneAndLoginActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "AccountResetByPhoneAndLoginActivity";

	/**
	 * Because this is true, onCreate and every JSON_SUCCEED response body are written to the log.
	 */
	private static final boolean DEBUG = true;

	private EditText mNewPwdEdit;

	private EditText mRenewPwdEdit;

	private EditText mVerifyEdit;

	private Button mResetLoginBtn;

	private Handler handler;

	private Context mContext;

	private Dialog myDialog;

	private static final String url = "http://www.sportsapp.example/sports-web/user/password/reset";

	private String phone;

	private PowerManager.WakeLock wl;

	private PowerManager pm;

	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reset_by_phone_and_login_activity);
		if (DEBUG) {
			Log.d(TAG, "onCreate" + "--------");
		}
		mContext = this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

		GjtcUtils.setStatusBar(this,
				mContext.getResources().getColor(R.color.title_color));

		// Set by AccountResetByPhoneActivity under "phone"; it is null if the screen starts
		// without that extra, and it is sent as it is.
		phone = getIntent().getStringExtra("phone");
		initView();

	}

	private void initView() {

		mNewPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);

		mRenewPwdEdit = (EditText) findViewById(R.id.renew_pwd_edit);

		mVerifyEdit = (EditText) findViewById(R.id.verify_edit);

		mResetLoginBtn = (Button) findViewById(R.id.reset_login);
		
		titleTv = (TextView) findViewById(R.id.tv_title);
		
		mResetLoginBtn.setOnClickListener(this);

		titleTv.setText(mContext.getResources().getString(
				R.string.reset_phone_title));
	}

	/**
	 * 重置密码和登录
	 */
	public void startResetLoginRequest() {
		try {
			if (wl != null) {
				wl.acquire();
				// With reference counting off, one release in ResetLoginHandle frees the lock
				// however many times the request was started.
				wl.setReferenceCounted(false);
			}
			myDialog = GjtcUtils.createLoadingDialog(mContext,
					getString(R.string.pull_to_refresh_refreshing_label), true);
			myDialog.show();
			// The handler is created on the thread that calls this method, the UI thread for a
			// click, so replies are handled there.
			handler = new ResetLoginHandle();
			StringBuffer sf = new StringBuffer(url);
			HttpConnection conn = new HttpConnection(handler);
			// Both password fields are MD5-hashed by EncryUtil and sent as separate values,
			// together with the phone and the typed code.
			conn.post(
					sf.toString(),
					JsonUtils.getResetPassWorldJson(phone,
							mVerifyEdit.getText().toString(),
							EncryUtil.MD5(mNewPwdEdit.getText().toString()),
							EncryUtil.MD5(mRenewPwdEdit.getText().toString()))
							.toString(), null, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public class ResetLoginHandle extends Handler {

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
				if (DEBUG) {
					Log.d(TAG, "JSON_SUCCEED:" + msg.obj.toString());
				}

				try {
					myDialog.dismiss();
					// Any exception while parsing, such as text that is not JSON or a missing code
					// or message, is swallowed silently, and control falls through to release the
					// lock.
					JSONObject ject = new JSONObject(msg.obj.toString());
					if (ject.getInt("code") == 200) {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.change_password_succue),
								Toast.LENGTH_SHORT).show();
						// On success the toast is shown first, then the same path as 401 runs.
						startLoginActivity(mContext);
					} else if(ject.getInt("code") == 401){
						startLoginActivity(mContext);
					} else {
						if(GjtcUtils.isCookId(mContext)){
							GjtcUtils.cleanCookId(mContext);
						}
						Toast.makeText(mContext, ject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.reset_login:

			// Fields are checked in this order: confirmation, new password, code. The first empty
			// one shows its toast and stops the request.
			if (mRenewPwdEdit.getText().toString().length() == 0) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.enter_confirm_password),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (mNewPwdEdit.getText().toString().length() == 0) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.enter_new_password),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (mVerifyEdit.getText().toString().length() == 0) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.enter_verify_code),
						Toast.LENGTH_SHORT).show();
				return;
			}

			startResetLoginRequest();
			break;
		default:
			break;
		}
	}

	private void startLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			// Finishing the first screen through its static instance means neither reset screen is
			// left under LoginActivity.
			if (AccountResetByPhoneActivity.instance != null) {
				AccountResetByPhoneActivity.instance.finish();
			}
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes a View so it can be wired as a click handler; it only closes this screen.
	 */
	public void onBack(View view) {
		finish();
	}
}
