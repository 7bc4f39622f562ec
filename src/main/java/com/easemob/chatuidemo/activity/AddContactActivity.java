/*
 * Searches the server for a user by name and lets the signed-in user send that user a friend
 * request through the chat SDK. onSearch posts the trimmed name as JSON with the saved cookie and
 * token headers. A 200 reply with a non-empty data array fills toAddUsername and toAddNickname
 * from its first entry and shows the result row. A 401 reply clears the session and opens the
 * login screen. onAdd relies on those two fields: it refuses the user's own name or an existing
 * contact, sends the request on a worker thread, and on success adds a User to the app's in-memory
 * contact map.
 */
package com.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.domain.User;
import com.gj.test.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sollalia.GjtcApp;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友：按名字查找用户，再发送好友请求
 */
public class AddContactActivity extends BaseActivity {

	private Context mContext;
	private EditText editText;
	private LinearLayout searchedUserLayout;
	private TextView nameText;
	/**
	 * Chat user name of the first search hit. It stays null until a search returns at least one
	 * hit, and a later empty search only hides the row without clearing it.
	 */
	private String toAddUsername;
	/**
	 * Nickname of the same hit, shown in nameText and stored on the User created after a
	 * successful request.
	 */
	private String toAddNickname;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		mContext = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(R.string.add_friend);
		editText = (EditText) findViewById(R.id.edit_note);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
	}

	/**
	 * 查找用户
	 */
	public void onSearch(View view) {
		// Trimmed, so input of only spaces counts as empty and opens the alert instead of reaching
		// the server.
		String name = editText.getText().toString().trim();
		if (name.length() == 0) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", getString(R.string.Please_enter_a_username)));
			return;
		}
		String url = "http://api.example/sports-web/circle/friend/search";
		RequestParams params = new RequestParams();
		// Both headers come from saved preferences, which startLoginActivity clears when the
		// server answers 401.
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");
		try {
			// Java requires every platform to support UTF-8, so this catch does not run in
			// practice.
			params.setBodyEntity(new StringEntity(JsonUtils.getSearchUserNameJson(name).toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mContext, R.string.service_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only codes 200 and 401 are acted on; any other code leaves the screen as it
					// was, and a reply that is not JSON or lacks code is only printed.
					if (jsonObject.getInt("code") == 200) {
						JSONArray array = jsonObject.getJSONArray("data");
						if (array.length() > 0) {
							// Only the first hit is used; for example, a data array of three users
							// shows just the first one's nickname.
							JSONObject user = array.getJSONObject(0);
							toAddUsername = user.getString("easemob");
							toAddNickname = user.getString("nickname");
							nameText.setText(toAddNickname);
							searchedUserLayout.setVisibility(View.VISIBLE);
						} else {
							searchedUserLayout.setVisibility(View.GONE);
							Toast.makeText(mContext, R.string.not_find_username, Toast.LENGTH_SHORT).show();
						}
					} else if (jsonObject.getInt("code") == 401) {
						startLoginActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 添加找到的用户为好友
	 */
	public void onAdd(View view) {
		// toAddUsername comes from the last successful search, so these checks and the request all
		// refer to the user shown in the result row.
		if (GjtcApp.getInstance().getUserName().equals(toAddUsername)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", getString(R.string.not_add_myself)));
			return;
		}
		if (GjtcApp.getInstance().getContactList().containsKey(toAddUsername)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", getString(R.string.This_user_is_already_your_friend)));
			return;
		}
		// The dialog cannot be dismissed by touching outside, so it stays until the worker thread
		// reports back.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.Is_sending_a_request));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The SDK call blocks, so it runs off the main thread. Both outcomes return through
		// runOnUiThread because the dialog and toasts must be handled there.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().addContact(toAddUsername, getString(R.string.Add_a_friend));
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							User user = new User();
							user.setUsername(toAddUsername);
							user.setNick(toAddNickname);
							// Adding the user to the in-memory map right after sending means a
							// second onAdd for the same user is stopped by the existing-friend
							// check.
							GjtcApp.getInstance().getContactList().put(toAddUsername, user);
							Toast.makeText(getApplicationContext(), R.string.send_successful, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							// The SDK's exception message is appended to the failure text.
							Toast.makeText(getApplicationContext(), getString(R.string.Request_add_buddy_failure) + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	public void onBack(View view) {
		finish();
	}

	/**
	 * Clears saved session data, closes PersonalActivity if it is open, opens LoginActivity and
	 * closes this screen; only ActivityNotFoundException is caught.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
