/*
 * Lets the user write a comment and choose a star rating for the item whose id comes in the
 * launching Intent, then posts both to the server. A tap on the send button goes through send,
 * which checks for text and a network connection. It then calls request, which shows a loading
 * dialog and posts the JSON body; the outcome comes back as messages to MyHandle. The rating
 * listener keeps the latest value in start, so the rating posted is whatever the bar last
 * reported. A 200 reply closes the screen, a 401 clears the stored user and moves to login, and
 * any other code shows the server's message.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.exercise.ExerciseDetailsActivity;
import com.sollalia.activitys.exercise.ExerciseFragment;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentActivity extends Activity implements View.OnClickListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "SendCommentActivity";
    private Context mContext;
    private TextView titleTv;
    private Button sendBtn;
    private EditText commentEt;
    private RatingBar ratingBar;
    /**
     * Item id from the Intent extra "id"; it is 0 when the extra is absent and is posted as is.
     */
    private int id;
    private PowerManager pm;
    /**
     * Loading dialog for one post; MyHandle dismisses it on a JSON reply or on an error, but not
     * on DID_START.
     */
    private Dialog myDialog;
    private PowerManager.WakeLock wl;
    /**
     * Latest star rating, sent with the comment; only the rating listener writes it, so it stays 0
     * until the bar reports a change.
     */
    private double start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_comment_activity);
        mContext = this;
        GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
        initView();
    }

    private void initView() {
        id = getIntent().getIntExtra("id", 0);
        titleTv = (TextView) findViewById(R.id.tv_title);
        commentEt = (EditText) findViewById(R.id.et_comment);
        sendBtn = (Button) findViewById(R.id.btn_send);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        sendBtn.setOnClickListener(this);
        titleTv.setText(mContext.getResources().getString(R.string.send_comment));

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                start = rating;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                send();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the screen without posting anything.
     */
    public void onBack(View v) {
        finish();
    }

    // 请求服务器
    private void request() {
        // 开启屏幕
        try {
            if (wl != null) {
                wl.acquire();
                wl.setReferenceCounted(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is built and shown before the post starts so that it exists by the time
        // MyHandle dismisses it.
        myDialog = GjtcUtils.createLoadingDialog(mContext, getString(R.string.pull_to_refresh_refreshing_label), true);
        myDialog.show();

        // The handler is created here, on the thread that handled the click, so its Toast and
        // finish calls run on that same thread.
        MyHandle handler = new MyHandle();
        String url = "http://www.sports-app.example/sports-web/project/comment";
        StringBuffer sb = new StringBuffer(url);
        // The body is the JSON built from the item id, the comment text, the rating in start and
        // the stored user's id.
        new HttpConnection(handler).post(
                sb.toString(), JsonUtils.getCommentJson(id, commentEt.getText().toString(), start, GjtcUtils.getPreUser(mContext).getId()).toString(), null, mContext);
    }

    // 发表评论
    private void send() {
        // Only a zero-length string is rejected; a comment made only of spaces passes and is
        // posted.
        if (commentEt.getText().toString().isEmpty()) {

            Toast.makeText(mContext, mContext.getResources().getString(R.string.please_entry_comment), Toast.LENGTH_SHORT).show();
        } else {
            if (GjtcUtils.isNetworkAvailable(mContext)) {
                request();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears stored data and finishes the other screens still held in static instance fields
     * before opening login; if startActivity throws, the exception is printed and this screen
     * stays open.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        try {
            GjtcUtils.cleanData(mContext);
            if (ExerciseDetailsActivity.instance != null) {
                ExerciseDetailsActivity.instance.finish();
            }

            if (ExerciseFragment.instance != null) {
                ExerciseFragment.instance.finish();
            }

            if (PersonalActivity.instance != null) {
                PersonalActivity.instance.finish();
            }
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // DID_START only releases the wake lock; the dialog stays up until a reply or an
                // error arrives.
                case HttpConnection.DID_START:
                    // 解锁屏幕
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                // 请求成功，加载数据
                case HttpConnection.JSON_SUCCEED:
                    try {
                        // A malformed reply, or one without "code", throws JSONException; it is
                        // only printed, and the dialog is still dismissed below.
                        JSONObject ject = new JSONObject(msg.obj.toString());
                        if (ject.getInt("code") == 200) {
                            Toast.makeText(mContext, mContext.getString(R.string.send_succese_tips), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (ject.getInt("code") == 401) {
                            // A 401 sends the user back to log in instead of showing a message.
                            startLoginActivity();
                        } else {
                            Toast.makeText(mContext, ject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try so it runs whether or not the reply parsed.
                    myDialog.dismiss();
                    // 解锁屏幕
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                // 服务器异常
                case HttpConnection.DID_ERROR:
                    // 解锁屏幕
                    if (wl != null) {
                        wl.release();
                    }
                    myDialog.dismiss();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }


}
