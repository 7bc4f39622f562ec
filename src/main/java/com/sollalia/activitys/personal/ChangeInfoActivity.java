/*
 * Lets the user edit their nickname and save it to the server. onCreate loads the layout, prepares
 * a partial wake lock and fills the text field from the "nickname" extra. onClick validates the
 * entry and, when the network is up, shows a loading dialog and calls Request, which posts the
 * username and the new nickname. MyHandle receives the HTTP outcome on the main thread. On a
 * code-200 reply it stores the nickname in the "user_pre" preferences and returns it to the caller
 * with result code 200; otherwise it shows the server message or an error toast.
 */
package com.sollalia.activitys.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.gj.test.R;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.CustomDialog;

import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class ChangeInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ChangeInfoActivity";

	private static final boolean DEBUG = false;

	private Context mContext;

	private Dialog dialog; // 提示dialog

	private String nickName; // 用户昵称

	private EditText nameEt; // 昵称
	private Button saveBtn; // 按钮保存

	private TextView titleTv;

	private PowerManager pm;
	/**
	 * Partial wake lock acquired in Request and released by MyHandle on DID_SUCCEED, DID_ERROR or
	 * DID_START.
	 */
	private PowerManager.WakeLock wl;//使cpu一直工作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_info_activity);
		mContext = this;
		
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color)); //设置状态栏着色
		
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A partial lock keeps the CPU running while the screen may turn off; it is tagged with
		// TAG.
		wl = this.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		initView();
	}

	private void initView() {
		nameEt = (EditText) findViewById(R.id.et_name);
		titleTv = (TextView) findViewById(R.id.tv_title);
		saveBtn = (Button) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(this);
		titleTv.setText(mContext.getResources().getString(
				R.string.change_nick_name));
		initData();
	}

	private void initData() {
		// The caller's current nickname; onClick compares the edited text against it to detect
		// that nothing changed.
		nickName = getIntent().getStringExtra("nickname");
		nameEt.setText(nickName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save: // 保存编辑的个人资料
			// Checks run in order: empty text, then unchanged text, then network availability;
			// only the last branch contacts the server.
			if (nameEt.getText().toString().length() == 0) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.nick_name_no_null), Toast.LENGTH_SHORT) .show();
			} else if (nickName.equals(nameEt.getText().toString())) {
				Toast.makeText( mContext, mContext.getResources().getString(R.string.not_change), Toast.LENGTH_SHORT) .show();
			} else {
				if (GjtcUtils.isNetworkAvailable(this)) {
					// Kept in a field so MyHandle can dismiss it when the reply or error arrives.
					dialog = CustomDialog.createLoadingDialog( mContext, mContext.getResources().getString( R.string.login_tips));
					dialog.show();
					Request();
				} else {
					Toast.makeText(mContext, R.string.open_the_network,Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.tv_back: // 返回上一页面
			finish();
			break;

		default:
			break;
		}
	}

	public void Request() {
		try {
			if (wl != null) {
				wl.acquire();
				// With reference counting off, a single release frees the lock no matter how many
				// acquires came before.
				wl.setReferenceCounted(false);
			}
			MyHandle handler = new MyHandle();
			StringBuffer stringBuffer = new StringBuffer( "https://www.sportsclub.example/sports-web/user/picture");
			stringBuffer.append("/text");
			// The body is the JSON built by JsonUtils from the stored user's username and the new
			// nickname; results come back through the handler.
			new HttpConnection(handler).post( stringBuffer.toString(), JsonUtils.getModifyPersonalJson( GjtcUtils.getPreUser(mContext).getUsername(), nameEt.getText().toString()) .toString(), null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public with a View parameter, the signature a layout click attribute needs; it only closes
	 * the screen.
	 */
	public void onBack(View view) {
		finish();
	}

	/**
	 * Runs on the thread that created it, here the main thread, so it can touch views, show toasts
	 * and finish the activity.
	 */
	public class MyHandle extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.JSON_SUCCEED:
				dialog.dismiss();
				JSONObject jectObject;
				try {
					jectObject = new JSONObject(message.obj.toString());
					// Only code 200 counts as success; any other code shows the reply's message
					// field.
					if(jectObject.getInt("code")==200){
						//将个人信息写入配置文件
						if(jectObject.isNull("data")==false){
							JSONObject dataJect=jectObject.getJSONObject("data");
							if(dataJect.isNull("picture")==false){
								dataJect.getString("picture");
								SharedPreferences preferences=mContext.getSharedPreferences("user_pre",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor=preferences.edit();
								editor.putString("nickname", nameEt.getText().toString());
								editor.commit();
							}
						}else{
							SharedPreferences preferences=mContext.getSharedPreferences("user_pre",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor=preferences.edit();
							editor.putString("nickname", nameEt.getText().toString());
							editor.commit();
						}
						Intent i = new Intent(); 
						i.putExtra("nickname", nameEt.getText().toString());
						// Result code 200 plus the nickname extra lets the calling screen update
						// without rereading preferences.
						setResult(200, i);
						finish();
					}else{
						Toast.makeText(mContext,jectObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A malformed body or a missing code key ends here; the dialog is already
					// dismissed and the screen stays open.
					e.printStackTrace();
				}
				break;

			case HttpConnection.DID_SUCCEED:
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.DID_ERROR:
				// On a failed request any stored cookie id is cleared before the error toast.
				if (GjtcUtils.isCookId(mContext)) {
					GjtcUtils.cleanCookId(mContext);
				}
				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.DID_START:

				if (wl != null) {
					wl.release();
				}
				break;
			}
		}
	}
}
