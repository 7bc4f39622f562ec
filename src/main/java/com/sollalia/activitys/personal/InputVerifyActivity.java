/*
 * Runs the screen where the user types the six-digit code sent to the phone number passed in the
 * launching intent. A countdown on the resend label keeps it disabled until it runs out. The
 * submit path posts the phone and code in the URL, and SubmitHandle reads the reply. On success it
 * saves the phone and the returned token to shared preferences and closes this screen and
 * InputPhoneActivity. It also calls setPhone on ModifyPersonalActivity. The resend path goes
 * through ValidateHandler to a POST with a JSON body, and ReacquireCodeHandle reads that reply.
 */
package com.sollalia.activitys.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InputVerifyActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AccountVerifyActivity";
	private static final boolean DEBUG = false;
	private EditText mVerifyEditText;
	private Button mSubmitButton;
	private TextView mReacquireTextView;
	private TextView mPhoneNumberTextView;
	/**
	 * The countdown lasts 120 seconds and ticks once per second.
	 */
	private static final long VERIFY_CODE_TIME = 120 * 1000, REFRESH_TIME = 1 * 1000;
	private static final int MESSAGE_VALIDATE = 1;
	private Handler mHandler;
	private ValidateHandler mValidateHandler;
	private Context mContext;
	private String mVerifyCode,mAuthor;
	/**
	 * Holds the milliseconds left in the countdown, written by showTime and decreased by each tick
	 * of mUpdateRunnable.
	 */
	private long mMilliSecs;
	/**
	 * Set in onCreate to the latest created screen; nothing here ever resets it to null.
	 */
	public static InputVerifyActivity instance = null;
	private TextView titleTv;
	private Dialog dialog;
	private Handler handler;
	private static final String url = "http://api.example/sports-web/user/phone";
	private static final String sendphone_url = "http://api.example/sports-web/user/code";
	private String phone;
	private PowerManager.WakeLock wl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_verify_activity);
		mContext = this;
		instance = this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		mValidateHandler = new ValidateHandler();
		mHandler = new Handler();
		initView();
		// Starts the countdown as soon as the screen opens, so the resend label is disabled on
		// entry.
		showTime(VERIFY_CODE_TIME);
	}

	private void initView() {
		phone = getIntent().getStringExtra("mobile");
		mPhoneNumberTextView = (TextView) findViewById(R.id.phonenumber);
		mPhoneNumberTextView.setText(phone);
		mVerifyEditText = (EditText) findViewById(R.id.enter_verify_code);
		titleTv = ((TextView) findViewById(R.id.tv_title));
		titleTv.setText(mContext.getResources().getString(R.string.fill_verify_code));
		mVerifyEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				

			}

			@Override
			public void afterTextChanged(Editable s) {
				

			}
		});
		mReacquireTextView = (TextView) findViewById(R.id.reacquire_code);
		mReacquireTextView.setOnClickListener(this);
		mSubmitButton = (Button) findViewById(R.id.submit);
		mSubmitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reacquire_code:
			// The label is clickable only after a countdown has ended and its runnable has
			// stopped. A resend therefore never overlaps a running countdown. The request itself
			// is queued through ValidateHandler with no delay.
			sendMessage(MESSAGE_VALIDATE, 0);
			showTime(VERIFY_CODE_TIME);
			break;
		case R.id.submit:
			mVerifyCode = mVerifyEditText.getText().toString();
			if (GjtcUtils.isNetworkAvailable(this)) {
				// Only an input of exactly 6 characters is sent; 5 or 7 characters show the
				// enter-code toast instead.
				if (mVerifyEditText.getText().length() == 6) {
					startSubmitRequest();
				} else {
					Toast.makeText(this, R.string.enter_verify_code, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.open_the_network, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	Runnable mUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			// Trace from 120000: the first tick leaves 119000 and shows "119S". At 1000 the check
			// is false and "1S" shows. The next tick leaves 0, which is below 1000, so the label
			// turns back into the resend text.
			mMilliSecs -= REFRESH_TIME;
			if (mMilliSecs < REFRESH_TIME) {
				// No new tick is posted in this branch, so the chain of delayed posts ends here.
				mHandler.removeCallbacks(this);
				mReacquireTextView.setTextColor(mContext.getResources().getColor(R.color.edittext_color));
				mReacquireTextView.setText(getString(R.string.reacquire_code));
				mReacquireTextView.setEnabled(true);
			} else {
				showTime(mMilliSecs);
			}
		}
	};

	private void sendMessage(int what, long mDelayMillis) {
		Message message = mValidateHandler.obtainMessage();
		message.what = what;
		mValidateHandler.sendMessageDelayed(message, mDelayMillis);
	}

	/**
	 * Handles only MESSAGE_VALIDATE, which starts the resend request; every other message is
	 * ignored.
	 */
	private final class ValidateHandler extends Handler {



		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_VALIDATE:
				startVerifyCodeRequest();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Puts the user name under "author" and the code under "password".
	 */
	private HashMap<String, String> getSumbitData(String username, String verifyCode) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("author", username);
		hashMap.put("password", verifyCode);
		return hashMap;
	}

	

	/**
	 * Stores the remaining time and schedules one tick; each tick calls back here, which forms a
	 * chain. Integer division drops the fraction, so 119500 ms would show as 119.
	 */
	private void showTime(long msec) {
		mMilliSecs = msec;
		mReacquireTextView.setTextColor(mContext.getResources().getColor(R.color.red));
		mReacquireTextView.setText(" " + String.format("%d", msec / 1000) + "S");
		mReacquireTextView.setEnabled(false);
		mHandler.postDelayed(mUpdateRunnable, REFRESH_TIME);
	}

	public  void startSubmitRequest(){
		try {
			if(wl != null){
				wl.acquire();//屏幕常亮
				wl.setReferenceCounted(false);
			}
			// The loading dialog stays up until SubmitHandle gets DID_START, DID_ERROR or
			// JSON_SUCCEED, each of which calls dismiss.
			dialog = CustomDialog.createLoadingDialog(mContext, "");
	        dialog.show();
	         // The shared handler field is replaced on each request, so it always refers to the
	         // handler of the latest call.
	         handler = new SubmitHandle();
	        // Builds the URL as base + "/" + phone + "/" + entered code, and sends an empty body.
	        StringBuffer sf = new StringBuffer(url);
	        sf.append("/"+phone);
	        sf.append("/"+mVerifyEditText.getText().toString());
	        HttpConnection httpConnection = new HttpConnection(handler);
	        httpConnection.post(sf.toString(),"",null, InputVerifyActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public  void startVerifyCodeRequest(){
		try {
			if(wl != null){
				wl.acquire();//屏幕常亮
				wl.setReferenceCounted(false);
			}
	        // No loading dialog is shown for a resend; only the wake lock, if one is set, is
	        // taken.
	        handler = new ReacquireCodeHandle();
	        StringBuffer sf = new StringBuffer(sendphone_url);
	        HttpConnection httpConnection = new HttpConnection(handler);
	        // The body is the JSON that JsonUtils builds from the phone number.
	        httpConnection.post(sf.toString(),JsonUtils.getSendPhoneJson(phone).toString(),null, InputVerifyActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	  public void onBack(View v) {  
	       finish();
	    }
	  
	  public class SubmitHandle extends Handler{
			@Override
			public void handleMessage(Message msg) {
				// Each handled case releases the wake lock if one is set, pairing with the acquire
				// in startSubmitRequest.
				switch (msg.what) {
				case HttpConnection.DID_START:
					if(wl != null){
						wl.release();
					}
					dialog.dismiss();
					break;
				case HttpConnection.DID_ERROR:
					try {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(wl != null){
						wl.release();
					}
					dialog.dismiss();
					break;
				case HttpConnection.JSON_SUCCEED:
					
					try {
						JSONObject rankObj = new JSONObject(msg.obj.toString());
						int errorCode  = rankObj.getInt("code");
						// Success needs both code 200 and a non-null "data" field, which holds the
						// token; a 200 without data does nothing visible.
						if(errorCode==200){
							if(!rankObj.isNull("data")){
								Toast.makeText(mContext, mContext.getResources().getString(R.string.bind_phone_succuc_tips), Toast.LENGTH_SHORT).show();
								String token  = rankObj.getString("data");
								// The phone goes under "username" in "user_pre" and the token
								// under "tokenid" in "Token". commit writes synchronously before
								// the screens close.
								SharedPreferences phonespf=mContext.getSharedPreferences("user_pre",Context.MODE_PRIVATE);
								SharedPreferences.Editor phoneeditor=phonespf.edit();     
								phoneeditor.putString("username", phone);  
								phoneeditor.commit(); 
								SharedPreferences preference=mContext.getSharedPreferences("Token",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor=preference.edit();     
								editor.putString("tokenid", token);  
								editor.commit();     
								if(InputPhoneActivity.instance!=null){
									InputPhoneActivity.instance.finish();
								}
								ModifyPersonalActivity.instance.setPhone();
								finish();
							}
						}else if(errorCode==606){
							Toast.makeText(mContext,mContext.getResources().getString(R.string.code_fial), Toast.LENGTH_SHORT).show();
						}else if(errorCode==408){
							Toast.makeText(mContext,mContext.getResources().getString(R.string.verify_code_timeout), Toast.LENGTH_SHORT).show();
						}else if(errorCode==417){
							Toast.makeText(mContext,mContext.getResources().getString(R.string.verify_code_error), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext,rankObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(wl != null){
						wl.release();
					}
					dialog.dismiss();
					break;
				}
			}
		}
	  
	  public class ReacquireCodeHandle extends Handler{

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpConnection.DID_START:
					if(wl != null){
						wl.release();
					}
					break;
				case HttpConnection.DID_ERROR:
					Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
					if(wl != null){
						wl.release();
					}
					break;
				case HttpConnection.JSON_SUCCEED:
					
					try {
						JSONObject rankObj = new JSONObject(msg.obj.toString());
						// "message" is read before "code", so a reply without a message field goes
						// to the catch and shows nothing.
						String message = rankObj.getString("message");
						int errorCode  = rankObj.getInt("code");
						// A 200 reply shows nothing; the running countdown is the only feedback.
						if(errorCode==200){
						}else{
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(wl != null){
						wl.release();
					}
					break;
				}
			}
		}
 
}
