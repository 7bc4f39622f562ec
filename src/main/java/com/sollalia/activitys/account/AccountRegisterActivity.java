/*
 * Runs the registration screen. A tap on the next button checks the phone number, requires a
 * network, then shows a loading dialog, holds a wake lock and posts the number as JSON through
 * HttpConnection. AccountRegisterHandle reads the connection's messages: a JSON reply with code
 * 200 opens AccountVerifyActivity with the number, 409 reports that the number already exists, and
 * any other code shows the server's message. A tap on the clause text opens a terms popup that
 * dims the window until it is dismissed.
 */
package com.sollalia.activitys.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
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
 * 账号注册界面
 *
 */
public class AccountRegisterActivity extends Activity implements
        View.OnClickListener {

    private static final String TAG = "AccountRegisterActivity";

    private static final boolean DEBUG = false;

    private EditText mPhoneNumberEt;
    private Button nextBtn;
    private Button arceNumBtn;
    private TextView clauseTv;
    private TextView titleTv;

    private Context mContext;
    /**
     * Set to the newest instance in onCreate; this class never clears it.
     */
    public static AccountRegisterActivity instance = null;
    private Dialog pDialog;
    private Handler handler;
    private String mPhone;

    // 唤醒锁相关对象
    private PowerManager pm;
    /**
     * Partial wake lock created in onCreate, acquired for each register request and released by
     * AccountRegisterHandle.
     */
    private PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register_activity);
        mContext = this;
        instance = this;

        pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "AccountRegisterActivity");

        GjtcUtils.setStatusBar(this, mContext.getResources().getColor(
                R.color.title_color));

        initView();

    }

    private void initView() {
        mPhoneNumberEt = (EditText) findViewById(R.id.et_phonenumber);
        nextBtn = (Button) findViewById(R.id.btn_next);
        arceNumBtn = (Button) findViewById(R.id.btn_arce_num);
        clauseTv = (TextView) findViewById(R.id.tv_clause);
        titleTv = (TextView) findViewById(R.id.tv_title);

        nextBtn.setOnClickListener(this);
        arceNumBtn.setOnClickListener(this);
        clauseTv.setOnClickListener(this);
        titleTv.setText(mContext.getResources().getString(R.string.register_head));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                mPhone  = mPhoneNumberEt.getText().toString();
                // The checks run in order: empty input, then format through isPhoneNumber, then
                // network. Only input that passes all three sends a request.
                if (mPhone.isEmpty()) {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.please_enter_phonenumber),
                            Toast.LENGTH_SHORT).show();
                } else if (GjtcUtils.isPhoneNumber(mPhone)) {
                    if(GjtcUtils.isNetworkAvailable(mContext)){
                        startAccountRegisterRequest();
                    }else{
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.invalid_phone_number),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_clause:
                check();
                break;
            default:
                break;
        }
    }

    /**
     * The lock and the loading dialog must exist before the post, because every handler branch
     * except default dismisses pDialog. Turning reference counting off lets a single release()
     * free the lock.
     */
    public void startAccountRegisterRequest() {
        try {
            if (wl != null) {
                wl.acquire();
                wl.setReferenceCounted(false);
            }

            pDialog = CustomDialog.createLoadingDialog(mContext, "");
            pDialog.show();

            handler = new AccountRegisterHandle();

            String sendUrl = "http://api.example/sports-web/user/code";
            // The body is built from the EditText's current text, not from mPhone, and JsonUtils
            // wraps it as the phone payload.
            new HttpConnection(handler).post(sendUrl, JsonUtils.getSendPhoneJson(mPhoneNumberEt
                    .getText().toString())
                    .toString(), null, mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startAccountVerifyActivity() {
        Intent intent = new Intent(this, AccountVerifyActivity.class);
        try {
            // The "mobile" extra hands the entered number to the verify screen; finish() takes
            // this screen off the back stack.
            intent.putExtra("mobile", mPhoneNumberEt.getText().toString());
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onBack(View v) {
        this.finish();
    }

    @SuppressLint("HandlerLeak")
    public class AccountRegisterHandle extends Handler {

        public AccountRegisterHandle() {
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The start message dismisses the loading dialog and releases the lock, before any
                // reply arrives.
                case HttpConnection.DID_START:
                    if (wl != null) {
                        wl.release();
                    }
                    pDialog.dismiss();
                    break;

                case HttpConnection.DID_ERROR:
                    try {
                        if (msg.obj.hashCode() == 409) {

                            Toast.makeText(mContext,
                                    mContext.getResources().getString(R.string.phonenumber_exist),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // After an error, any stored cookie id is cleared; an exception there is
                        // printed and the lock and dialog are still released.
                        if (GjtcUtils.isCookId(mContext)) {
                            GjtcUtils.cleanCookId(mContext);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (wl != null) {
                        wl.release();
                    }

                    pDialog.dismiss();

                    break;

                case HttpConnection.DID_SUCCEED:
                    if (wl != null) {
                        wl.release();
                    }

                    pDialog.dismiss();
                    break;

                case HttpConnection.JSON_SUCCEED:
                    pDialog.dismiss();
                    try {
                        // The stored cookie id is cleared before the reply is parsed.
                        if (GjtcUtils.isCookId(mContext)) {
                            GjtcUtils.cleanCookId(mContext);
                        }

                        // msg.obj is parsed as a JSON string. For example, {"code":409} shows the
                        // number-exists toast, and {"code":500,"message":"x"} shows "x".
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("code") == 200) {
                            startAccountVerifyActivity();
                        } else if (jsonObject.getInt("code") == 409) {
                            Toast.makeText(mContext,
                                    mContext.getResources().getString(R.string.phonenumber_exist),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try, so the lock is released even when parsing throws
                    // JSONException.
                    if (wl != null) {
                        wl.release();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows the terms popup at the top of the screen and dims this window to 40% opacity; the
     * dismiss listener puts it back to full opacity.
     */
    private void check() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.privacy_window, null);

        final PopupWindow pWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView = (TextView) contentView.findViewById(R.id.textView);
        // The background drawable, together with focus and outside touch, lets a tap outside the
        // popup dismiss it, which then triggers the opacity reset below.
        pWindow.setBackgroundDrawable(new BitmapDrawable());
        pWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        pWindow.setOutsideTouchable(true);

        pWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
        // The disclaimer, license and directions strings are joined with newlines after the popup
        // is shown, and update() then refreshes its layout.
        textView.setText(mContext.getResources().getString(R.string.disclaimer) + "\n"
                + mContext.getResources().getString(R.string.license) + "\n"
                + mContext.getResources().getString(R.string.directions));
        pWindow.update();
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });
    }
}
