/*
 * Lets a signed-in user change the password. The three fields are checked for emptiness, then the
 * stored username and the MD5 of each entry are posted as JSON. changHandle receives the
 * HttpConnection messages, releases the wake lock taken before the post and acts on the reply
 * code. On 200 or 401, stored data is cleared, SetActivity and PersonalActivity are finished
 * through their static instance fields, and LoginActivity replaces this screen.
 */
package com.sollalia.activitys.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.sollalia.activitys.settings.ui.SetActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.EncryUtil;
import com.sollalia.utils.GjtcUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangPassWordActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "ChangPassWordActivity";

    private static final boolean DEBUG = false;
    private EditText oldEt,newEt,confirmEt;
    private Button sureBtn;
    private Context mContext;
    private PowerManager pm;
    private static final String url = "http://www.sportsapp.example/sports-web/user/password/update";
    /**
     * Partial wake lock acquired in startChangePasswordRequest and released by changHandle.
     */
    private PowerManager.WakeLock wl;
    private TextView titleTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changpassword_activity);
        mContext = this;
        GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
        pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        wl=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
        initView();
    }
    private void initView(){
        oldEt = (EditText)findViewById(R.id.cp_old_et);
        newEt = (EditText)findViewById(R.id.cp_new_et);
        confirmEt = (EditText)findViewById(R.id.cp_confirm_et);
        sureBtn = (Button)findViewById(R.id.cp_sure_btn);
        titleTv = (TextView)findViewById(R.id.tv_title);
        titleTv.setText(mContext.getResources().getString(R.string.change_password));
        sureBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.cp_sure_btn:
                // Only emptiness is checked, in the order old, new, confirm. The first empty field
                // gets a toast and nothing is sent.
                if(oldEt.getText().toString().length() == 0){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.enter_old_password), Toast.LENGTH_SHORT).show();
                }else{
                    if(newEt.getText().toString().length() == 0){
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.enter_new_password), Toast.LENGTH_SHORT).show();
                    }else{
                        if(confirmEt.getText().toString().length() == 0){
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.enter_confirm_password), Toast.LENGTH_SHORT).show();
                        }else{
                            startChangePasswordRequest();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * Hashes each of the three entries with EncryUtil.MD5 before building the body, and
     * GjtcUtils.getPreUser supplies the username. Any exception thrown while building or posting
     * the request is printed, and no request goes out.
     */
    public void startChangePasswordRequest() {
        try {
            if(wl!=null){
                wl.acquire();
                // With reference counting turned off, one release() in the handler frees the lock.
                wl.setReferenceCounted(false);
            }
            StringBuffer sf = new StringBuffer(url);
            new HttpConnection(new changHandle()).post(sf.toString(),JsonUtils.getChangePassWorldJson(GjtcUtils.getPreUser(mContext).getUsername(), EncryUtil.MD5(oldEt.getText().toString()),
                    EncryUtil.MD5(newEt.getText().toString()),EncryUtil.MD5(confirmEt.getText().toString())).toString(), null, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears stored data through GjtcUtils.cleanData and finishes SetActivity and PersonalActivity
     * when their static instances are set. It then opens LoginActivity and finishes this screen.
     * Exceptions are caught without being logged.
     */
    private void startLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        try {
            GjtcUtils.cleanData(mContext);
            if(SetActivity.instance != null){
                SetActivity.instance.finish();
            }
            if(PersonalActivity.instance != null){
                PersonalActivity.instance.finish();
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {
            
        }
    }
    public void onBack(View v){
        finish();
    }
    /**
     * Releases the wake lock on start, error and plain success messages; for JSON replies, the
     * code decides the next step.
     */
    public class changHandle extends Handler{
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HttpConnection.DID_START:
                    if(wl!=null){
                        wl.release();
                    }
                    break;
                    
                case HttpConnection.DID_ERROR:
                    if(wl!=null){
                        wl.release();
                    }
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                    break;
                case HttpConnection.DID_SUCCEED:
                    if(wl!=null){
                        wl.release();
                    }
                    break;
                case HttpConnection.JSON_SUCCEED:
                    try {
                        JSONObject mject = new JSONObject(message.obj.toString());
                        // A 200 reply shows a toast and sends the user to log in again, and 401
                        // does the same without a toast. Codes 605 and 607, and any other code,
                        // show the server's message.
                        if(mject.getInt("code") == 200){
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.Registered_successfully), Toast.LENGTH_SHORT).show();
                            startLoginActivity();
                        }else if(mject.getInt("code") == 605){
                            Toast.makeText(mContext, mject.getString("message"), Toast.LENGTH_SHORT).show();
                            
                        }else if(mject.getInt("code") == 607){
                            Toast.makeText(mContext, mject.getString("message"), Toast.LENGTH_SHORT).show();
                        }else if(mject.getInt("code") == 401){
                            startLoginActivity();
                        }else{
                            Toast.makeText(mContext, mject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            } 
        }
        
    }

}
