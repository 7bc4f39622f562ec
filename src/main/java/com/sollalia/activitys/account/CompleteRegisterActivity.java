/*
 * Final sign-up step. It takes the phone number passed in "mobile", a password with a show/hide
 * toggle and a nickname, and posts them as JSON. A click on register checks both fields and the
 * network, shows a loading dialog and calls startRequest. AccountRegisterHandle then releases the
 * wake lock, dismisses the dialog and reads the reply. On code 200 it finishes this screen
 * together with AccountRegisterActivity and AccountVerifyActivity, through their static instance
 * fields; otherwise it shows the server's message.
 */
package com.sollalia.activitys.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.CustomDialog;

import org.json.JSONObject;

public class CompleteRegisterActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CompleteRegisterActivity";

    private static final boolean DEBUG = false;
    
    private Context mContext;
    
    private String phone;
    
    private TextView clauseTv;
    
    private ImageView displayIv;
    
    private Button registerBtn;
    
    private EditText passwordEt,nickNameEt;
    
    private Dialog dialog;
    
    private Handler handler;
    
    private PowerManager pm;
    
    private PowerManager.WakeLock wl;
    
    /**
     * True while the password is masked, and display() flips it. It starts true, so the first tap
     * on the eye icon reveals the password.
     */
    private boolean isHidden = true;
    
    private TextView titleTv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_register_activity);
        mContext = this;
        GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
        pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        wl=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
        initView();
    }
    
    private void initView() {
        phone = getIntent().getStringExtra("mobile");
        clauseTv = (TextView) findViewById(R.id.tv_clause);
        displayIv = (ImageView) findViewById(R.id.iv_display);
        registerBtn = (Button) findViewById(R.id.btn_register);
        passwordEt = (EditText)findViewById(R.id.et_password);
        nickNameEt = (EditText)findViewById(R.id.et_nickname);
        titleTv = (TextView)findViewById(R.id.tv_title);
        titleTv.setText(mContext.getResources().getString(R.string.complete_register));
        displayIv.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_display:
                display();
                break;
            case R.id.btn_register:
                // The password is checked before the nickname, and only for emptiness.
                if (passwordEt.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                } else if (nickNameEt.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.please_enter_nickname), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is created and shown here, before startRequest, so it already
                    // exists when a handler case dismisses it.
                    if (GjtcUtils.isNetworkAvailable(mContext)) {
                        dialog = CustomDialog.createLoadingDialog(mContext, "");
                        dialog.show();
                        startRequest();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
        }
    }
    
    /**
     * Switches the password field between visible and masked and changes the icon to match:
     * eyeshow while the text is visible, eye while it is masked.
     */
    private void display(){
        
        if (isHidden) {
            // 设置EditText文本为可见的
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            displayIv.setImageResource(R.drawable.eyeshow);
        } else {
            // 设置EditText文本为隐藏的
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            displayIv.setImageResource(R.drawable.eye);
        }
        isHidden = !isHidden;
        passwordEt.postInvalidate();
        // 切换后将EditText光标置于末尾
        CharSequence charSequence = passwordEt.getText();
        // An EditText's text is normally Editable, which extends Spannable, so this is the usual
        // path; the check guards the cast.
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * Sends the nickname, the phone and the password as typed to JsonUtils.getSavePasswordJson;
     * this class does no hashing. Any exception is printed and no request is sent.
     */
    public void startRequest() {
        try {
            if(wl!=null){
                wl.acquire();
                // With reference counting turned off, one release() frees the lock.
                wl.setReferenceCounted(false);
            }
            handler = new AccountRegisterHandle();
            String url = "http://www.sportsapp.example/sports-web/user/password";
            new HttpConnection(handler).post(url,
                    JsonUtils.getSavePasswordJson(nickNameEt.getText().toString(),phone, passwordEt.getText().toString()).toString(), null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts no activity. It finishes the earlier sign-up screens through their static instance
     * fields and then this one, leaving whatever screen lies beneath them.
     */
    private void starLoginActivity(){
        try {
            if(AccountRegisterActivity.instance != null){
                AccountRegisterActivity.instance.finish();
            }
            if(AccountVerifyActivity.instance != null){
                AccountVerifyActivity.instance.finish();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onBack(View v){
        finish();
    }
    
    /**
     * Every listed case releases the wake lock and dismisses the loading dialog. The error case
     * and the JSON case also clear the cookie id when GjtcUtils.isCookId reports one.
     */
    public class AccountRegisterHandle extends Handler {

        @Override
        public void handleMessage(Message message) {
            JSONObject jObject;
            switch (message.what) {
                case HttpConnection.DID_START:
                    if(wl!=null){
                        wl.release();
                    }
                    dialog.dismiss();
                    break;
                case HttpConnection.DID_ERROR:
                    if(wl!=null){
                        wl.release();
                    }
                    dialog.dismiss();
                    if (GjtcUtils.isCookId(mContext)) {
                        GjtcUtils.cleanCookId(mContext);
                    }
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                    break;
                case HttpConnection.DID_SUCCEED:
                    if(wl!=null){
                        wl.release();
                    }
                    dialog.dismiss();
                    break;
                case HttpConnection.JSON_SUCCEED:
                    try {
                        if (GjtcUtils.isCookId(mContext)) {
                            GjtcUtils.cleanCookId(mContext);
                        }
                        dialog.dismiss();
                        jObject = new JSONObject(message.obj.toString());
                        // On success, the complete_register string doubles as the toast text, and
                        // then the sign-up screens are closed.
                        if (jObject.getInt("code") == 200) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.complete_register),
                                    Toast.LENGTH_SHORT).show();
                            starLoginActivity();
                        } else {
                            Toast.makeText(mContext, jObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Catching Exception rather than only JSONException also stops an
                        // exception from a null message.obj from escaping, and the lock release
                        // below still runs.
                        e.printStackTrace();
                    }
                    if(wl!=null){
                        wl.release();
                    }
                    break;
            }
        }
    }
}
