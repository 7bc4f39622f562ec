/*
 * Drives the second step of phone sign-up: it shows the number passed in the "mobile" extra, runs
 * a 120-second countdown that keeps the re-send link disabled, and submits the typed code.
 * Re-sending goes through ValidateHandler, which calls startVerifyCodeRequest; submitting builds a
 * URL from the phone and the code and posts it. Each request acquires the shared wake lock, and
 * the handler that receives the HttpConnection messages releases it and reports the result; the
 * submit handler also dismisses the loading dialog. A reply code of 200 opens
 * CompleteRegisterActivity, which later finishes this screen through the static instance field.
 */
package com.sollalia.activitys.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AccountVerifyActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AccountVerifyActivity";

    private static final boolean DEBUG = false;

    private String phone;

    private TextView mPhoneNumberTextView;

    private EditText mVerifyEditText;

    private Button mSubmitButton;

    private TextView mReacquireTextView;

    /**
     * Submit requests append the phone and the code as path segments, giving url + phone + "/" +
     * code.
     */
    private static final String url = "http://www.sportsapp.example/sports-web/user/verification/";
    /**
     * Re-send endpoint; here the phone goes in the JSON body rather than the path.
     */
    private static final String sendphone_url = "http://www.sportsapp.example/sports-web/user/code";
    
    private Context mContext;
    
    private Dialog dialog;
    
    private PowerManager pm;
    
    /**
     * Partial wake lock tagged with TAG and shared by both request paths; it is acquired before a
     * post and released by whichever handler gets the messages.
     */
    private PowerManager.WakeLock wl;
    
    private String mVerifyCode;
    
    /**
     * Turns a MESSAGE_VALIDATE message into a re-send request; see sendMessage.
     */
    private ValidateHandler mValidateHandler;
    
    private final static int MESSAGE_VALIDATE = 0x01;
    
    /**
     * Length of the re-send lockout in milliseconds, that is 120 seconds.
     */
    private final static long VERIFY_CODE_TIME = 120 * 1000;
    
    /**
     * Countdown tick in milliseconds; it is also the floor below which the countdown ends.
     */
    private final static long REFRESH_TIME = 1000;
    
    /**
     * Remaining countdown time, written by showTime and reduced by mUpdateRunnable on each tick.
     */
    private long mMilliSecs;
    
    /**
     * Created in onCreate on the main thread and used only to schedule countdown ticks.
     */
    private Handler mHandler;
    
    /**
     * Holds whichever HTTP reply handler was created last, either the submit or the re-send
     * handler.
     */
    private Handler handler;
    
    /**
     * Set in onCreate so that CompleteRegisterActivity can finish this screen after registration;
     * nothing here clears it.
     */
    public static AccountVerifyActivity instance = null;
    
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_verify_activity);
        mContext = this;
        instance = this;
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
        mValidateHandler = new ValidateHandler();
        mHandler = new Handler();
        initView();
        // The countdown starts as soon as the screen opens, so the re-send link is disabled for
        // the first 120 seconds.
        showTime(VERIFY_CODE_TIME);
    }

    private void initView() {
        // The phone number comes from the calling screen and is used for display, in the submit
        // URL and in the re-send body.
        phone = getIntent().getStringExtra("mobile");
        titleTv = (TextView)findViewById(R.id.tv_title);
        titleTv.setText(mContext.getResources().getString(R.string.enter_verify_code));
        mPhoneNumberTextView = (TextView) findViewById(R.id.phonenumber);
        mPhoneNumberTextView.setText(phone);
        mVerifyEditText = (EditText) findViewById(R.id.enter_verify_code);
        // All three callbacks are empty, so typing has no effect until submit is pressed.
        mVerifyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
                // 点击重新获取验证码倒计时120秒
                sendMessage(MESSAGE_VALIDATE, 0);
                // The zero delay still routes the request through ValidateHandler's message queue,
                // so it runs after this click returns. The countdown then restarts at 120 seconds
                // and disables the link again.
                showTime(VERIFY_CODE_TIME);
                break;
            case R.id.submit:
                mVerifyCode = mVerifyEditText.getText().toString();
                // The network is checked before the length, so a user who is offline sees the
                // network message even when the code is too short.
                if (GjtcUtils.isNetworkAvailable(AccountVerifyActivity.this)) {
                    // 判断输入的验证码位数是否是6位
                    if (mVerifyEditText.getText().length() == 6) {
                        startSubmitRequest();
                    } else {
                        Toast.makeText(AccountVerifyActivity.this, R.string.enter_verify_code_error,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AccountVerifyActivity.this, R.string.open_the_network, Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivers a message with the given what to ValidateHandler after millis milliseconds;
     * obtainMessage takes a Message from the shared pool.
     */
    private void sendMessage(int what, long millis) {
        Message msg = mValidateHandler.obtainMessage();
        msg.what = what;
        mValidateHandler.sendMessageDelayed(msg, millis);
    }

    /**
     * One countdown tick: it subtracts REFRESH_TIME and then either continues through showTime or
     * ends the lockout. Starting from 120000, the labels run 120S, 119S, down to 1S; on the tick
     * after 1S the value reaches 0, which is below 1000, so the link gets its reacquire text and
     * edittext_color back and becomes clickable.
     */
    Runnable mUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            mMilliSecs = mMilliSecs - REFRESH_TIME;

            if (mMilliSecs < REFRESH_TIME) {
                // Removes any copy of this runnable that is still pending before the link is
                // re-enabled.
                mHandler.removeCallbacks(this);
                mReacquireTextView.setTextColor(mContext.getResources().getColor(R.color.edittext_color));
                mReacquireTextView.setText(getString(R.string.reacquire_code));
                mReacquireTextView.setEnabled(true);
            } else {
                showTime(mMilliSecs);
            }
        }
    };

    /**
     * Stores the remaining time and shows it as whole seconds with a leading space, so 45000
     * becomes " 45S". It then disables the link and schedules the next tick one second later.
     */
    private void showTime(long milliSecs) {
        mMilliSecs = milliSecs;
        mReacquireTextView.setTextColor(mContext.getResources().getColor(R.color.red));
        long second = milliSecs / 1000;
        mReacquireTextView.setText(" " + String.format("%d", second) + "S");
        mReacquireTextView.setEnabled(false);
        mHandler.postDelayed(mUpdateRunnable, REFRESH_TIME);
    }

    /**
     * Reached only with a six-character code while the network is available. It shows a loading
     * dialog and posts an empty body to url/phone/code, and SubmitHandle receives the result.
     * Exceptions are printed and otherwise ignored.
     */
    public void startSubmitRequest() {
        try {
            if (wl != null) {
                wl.acquire();
                // With reference counting turned off, a single release() in the handler frees the
                // lock however many times it was acquired.
                wl.setReferenceCounted(false);
            }
            dialog = CustomDialog.createLoadingDialog(mContext, "");
            dialog.show();
            handler = new SubmitHandle();
            StringBuffer sf = new StringBuffer(url);
            sf.append(phone);
            sf.append("/" + mVerifyEditText.getText().toString());
            new HttpConnection(handler).post(sf.toString(), "", null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the same phone number on under the "mobile" extra, which CompleteRegisterActivity
     * reads back.
     */
    public void startCompleteRegisterActivity() {
        Intent intent = new Intent(mContext, CompleteRegisterActivity.class);
        try {
            intent.putExtra("mobile", phone);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the phone, wrapped as JSON by JsonUtils.getSendPhoneJson, to the code endpoint. No
     * loading dialog is shown on this path, so ReacquireCodeHandle deals only with the wake lock
     * and the toasts.
     */
    public void startVerifyCodeRequest() {
        try {
            if (wl != null) {
                wl.acquire();
                wl.setReferenceCounted(false);
            }
            
            handler = new ReacquireCodeHandle();
            StringBuffer sf = new StringBuffer(sendphone_url);
            new HttpConnection(handler).post(sf.toString(), JsonUtils.getSendPhoneJson(phone).toString(), null,
                    this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles re-send replies, and every listed case releases the wake lock. Errors show
     * service_error, and a JSON reply whose code is not 200 shows the server's message. Both the
     * error case and the JSON case clear the cookie id when GjtcUtils.isCookId reports one.
     */
    public class ReacquireCodeHandle extends Handler {

        @Override
        public void handleMessage(Message message) {
            JSONObject jObject;
            switch (message.what) {
                // The lock is released as soon as the request reports that it has started.
                case HttpConnection.DID_START:
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                case HttpConnection.DID_ERROR:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT)
                            .show();
                    if (GjtcUtils.isCookId(mContext)) {
                        GjtcUtils.cleanCookId(mContext);
                    }
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                case HttpConnection.JSON_SUCCEED:
                    String responseMsg = message.obj.toString();
                    try {
                        jObject = new JSONObject(responseMsg);
                        String msg = jObject.getString("message");
                        if (GjtcUtils.isCookId(mContext)) {
                            GjtcUtils.cleanCookId(mContext);
                        }
                        // A 200 reply shows nothing, because the countdown already restarted when
                        // the link was clicked.
                        if (jObject.getInt("code") != 200) {
                            Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (wl != null) {
                        wl.release();
                    }
                    break;
            }
        }
    }

    /**
     * Handles submit replies and dismisses the loading dialog in every listed case. Reply codes
     * 606, 408 and 417 map to local strings, and any other code that is not 200 shows the server's
     * message.
     */
    public class SubmitHandle extends Handler {

        @Override
        public void handleMessage(Message message) {
            JSONObject jObject;
            switch (message.what) {
                case HttpConnection.DID_START:
                    if (wl != null) {
                        wl.release();
                    }
                    // dialog is the one created in startSubmitRequest, so it disappears once the
                    // request starts, before any reply arrives.
                    dialog.dismiss();
                    break;
                case HttpConnection.DID_ERROR:
                    try {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (wl != null) {
                        wl.release();
                    }
                    if (GjtcUtils.isCookId(mContext)) {
                        GjtcUtils.cleanCookId(mContext);
                    }
                    dialog.dismiss();
                    break;
                case HttpConnection.JSON_SUCCEED:
                    String responseMsg = message.obj.toString();
                    try {
                        if (GjtcUtils.isCookId(mContext)) {
                            GjtcUtils.cleanCookId(mContext);
                        }
                        jObject = new JSONObject(responseMsg);
                        int code = jObject.getInt("code");
                        if (code == 200) {
                            // The next step needs the phone number, which
                            // startCompleteRegisterActivity passes along; this screen stays open
                            // underneath.
                            startCompleteRegisterActivity();
                        } else {
                            if (code == 606) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.code_fial), Toast.LENGTH_SHORT)
                                        .show();
                            } else if (code == 408) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.verify_code_timeout),
                                        Toast.LENGTH_SHORT).show();
                            } else if (code == 417) {
                                Toast.makeText(mContext,mContext.getResources().getString(R.string.verify_code_error),
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mContext, jObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A malformed reply is only printed, and the lock release and dismiss below
                    // still run.
                    if (wl != null) {
                        wl.release();
                    }
                    dialog.dismiss();
                    break;
            }
        }
    }
    /**
     * Public and takes a View, so a layout can bind it as a click handler; it just closes the
     * screen.
     */
    public void onBack(View v){
        finish();
    }
    
    /**
     * Created on the main thread in onCreate; MESSAGE_VALIDATE is the only message it handles.
     */
    private final class ValidateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MESSAGE_VALIDATE:
                    startVerifyCodeRequest();
                    break;
            }
        }
    }
}
