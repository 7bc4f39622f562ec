/*
 * Runs the settings screen: it labels the upgrade row with the installed version name, sends each
 * row's click to its action, and lets a checkbox start or stop UploadService. Upgrading is a
 * chain: getServerVer asks the server for the latest version, UpgradeHandle passes the reply to
 * checkApkVision, and a newer code opens a confirm dialog whose button calls request(). request()
 * downloads the apk while a progress dialog shows the percentage. Logging out goes from
 * exitAccount to exitRequest, then ExitHandle, then logout, then startLoginActivity. All requests
 * share one partial wake lock, which each request acquires and the handler cases release.
 */
package com.sollalia.activitys.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.activity.BlacklistActivity;
import com.gj.test.R;
import com.sollalia.GjtcApp;
import com.sollalia.activitys.account.ChangPassWordActivity;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.AboutActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.service.UploadService;
import com.sollalia.utils.GjtcUtils;

import org.json.JSONObject;

public class SetActivity extends Activity implements OnClickListener{
	
	private static final String TAG = "SetActivity";
	private static final boolean DEBUG = false;
	private static final String EXIT_URL = "http://www.app.example/sports-web/user/logout";
	private static final String addUrl="http://203.0.113.10:8080/growthPlan-web/sport/record/add";
	private Context mContext;
	private PowerManager pm; // 电源管理
	/**
	 * Set to the live screen in onCreate so other code can reach it; nothing here clears it.
	 */
	public static SetActivity instance = null;
	
	private TextView exitAccountTv;
	private TextView changePasswordTv;
	private TextView aboutTv;
	private TextView upgradeTv;
	private TextView blackListTv;
	
	private ImageView appIcon;
	private TextView  titleTv;
	private TextView requestAppName;
	private TextView requestVision;
	private TextView requestTextHint;
	private AlertDialog requestDialog;
	private Button requestCommitButton,requestCancelButton;
	private TextView requestSize;
	
	private TextView upGradeTextHint;
	private ProgressBar upGradeProgressBar;
	private Button upGradeCancelButton;
	private TextView upGradeTitle;
	private TextView upGradeNotice;
	private TextView dataTv;
	private CheckBox checkBox;
	
	/** 获取到的apk最新的超链接 */
	private String getApkUrl = "";
	/** 软件名称 */
	private String appName = "";
	/** 升级对话框 */
	private AlertDialog upgradeDialog;
	/** 唤醒锁 */
	private WakeLock wl;
	/** 最新版本的版本号 */
	private int newVerCode = -1;
	/** 最新版本的版本名 */
	private String versionName = "";
	/** 软件包名 */
	private String packageName = "";
	/**
	 * Holds the ExitHandle created by the latest exitRequest call.
	 */
	private Handler handler;
	
	private HttpConnection httpConnection;
	/** 软件更新描述 */
	private String apkDescription = "";
	/**
	 * One instance serves both the version check and the apk download, so its switch tells the two
	 * apart only by msg.what.
	 */
	private UpgradeHandle upgradeHandler;
	private Handler uploadhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		instance = this;
		mContext = this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while a request is in flight; it is created
		// once and reused by every request method.
		wl = this.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		upgradeHandler = new UpgradeHandle();
		initView();
	}
	
	private void initView(){
		
		titleTv = (TextView)findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.set));
		
		dataTv = (TextView)findViewById(R.id.set_data_tv);
		
		upgradeTv = (TextView)findViewById(R.id.set_upgrade_tv);
		
		String verisionName = getPackageVersionName();
		// The label text plus the version name is split at a fixed index: characters 0 to 5 take
		// set_textview_style, and the rest, including the four spaces and the version, takes
		// set_vision_style, whatever the label's length.
		String data = upgradeTv.getText() + "    " + getResources().getString(R.string.current_version) + verisionName;
		SpannableString styledText = new SpannableString(data); 
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.set_textview_style), 0, 5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.set_vision_style), 5, data.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		
		upgradeTv.setText(styledText, TextView.BufferType.SPANNABLE);
		
		changePasswordTv = (TextView)findViewById(R.id.set_changpassword_tv);
		exitAccountTv = (TextView)findViewById(R.id.set_exit_tv);
		aboutTv = (TextView)findViewById(R.id.set_about_tv);
		checkBox = (CheckBox)findViewById(R.id.checkbox);
		blackListTv=(TextView)findViewById(R.id.tv_black_list);
		
		upgradeTv.setOnClickListener(this);
		dataTv.setOnClickListener(this);
		exitAccountTv.setOnClickListener(this);
		changePasswordTv.setOnClickListener(this);
		aboutTv.setOnClickListener(this);
		blackListTv.setOnClickListener(this);
		
		// The box is set from the saved preference before the listener is attached at the next
		// step, so this startup state never starts or stops the service.
		checkBox.setChecked(true);
		if(GjtcUtils.isWifiDown(mContext)){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking stops UploadService and clears the saved Wi-Fi preference; checking
				// starts it and stores the entry through GjtcUtils.
				Intent intent = new Intent(mContext, UploadService.class);
				
				if(!isChecked){
					stopService(intent);
					GjtcUtils.cleanWifiDown(mContext);
				}else{
					startService(intent);
					GjtcUtils.saveWifiPreference(mContext, "wifi_down_id", "wifi_down_id");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.set_upgrade_tv:
				upgrade();
				break;
			case R.id.tv_black_list:
				startActivity(new Intent(mContext,BlacklistActivity.class));
				break;
			case R.id.set_about_tv:
				starAboutActivity();
				break;
			case R.id.set_changpassword_tv:
				changPassWord();
				break;
			case R.id.set_exit_tv:
				exitAccount();
				break;
		}
	}
	
	private void initEncoding(){
		Intent intent = new Intent(mContext,EncodingActivity.class);
		try{
			startActivity(intent);
		}catch (Exception e) {
		}
	}
	
	private void initShare(){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		    intent.setType("text/plain");
		    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "共健");
		    intent.putExtra(android.content.Intent.EXTRA_TEXT, "共健");
		    intent.putExtra(android.content.Intent.EXTRA_TEXT,"http://www.app.example/apk/download/好身体.apk");
		    startActivity(Intent.createChooser(intent, getTitle()));
	}
	
	/**
	 * Only starts the version check; the dialogs that follow are opened from UpgradeHandle when
	 * the reply arrives.
	 */
	private void upgrade(){
		getServerVer();
	}
	
	private void changPassWord(){
		Intent intent = new Intent(mContext,ChangPassWordActivity.class);
		// A failed launch is swallowed, so the user simply stays on this screen.
		try{
			startActivity(intent);
		}catch (Exception e) {
		}
	}
	
	private void starAboutActivity(){
		Intent intent = new Intent(mContext,AboutActivity.class);
		try{
			startActivity(intent);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Without a network a toast is shown and no logout request is sent.
	 */
	private void exitAccount(){
		
		if(GjtcUtils.isNetworkAvailable(mContext)){
			exitRequest(EXIT_URL);
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendPersonalExitBroadcast(){
		Intent intent = new Intent("action_exit_personal_activity");
		sendBroadcast(intent);
	}
	
	/**
	 * Removes only the "sid" key from the "cookid" preferences, and commit() writes the change
	 * synchronously.
	 */
	private void removeCookid(){
		SharedPreferences sharedPreferences = getSharedPreferences("cookid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("sid");
		editor.commit();
	}
	
	/**
	 * The order matters: any open PersonalActivity is finished through its static instance, local
	 * data is cleared, and the exit broadcast is sent before the login screen starts and this
	 * screen finishes. It is reached both from a 401 reply and from a successful logout.
	 */
	private void startLoginActivity(Context context){
		
		Intent intent = new Intent(context,LoginActivity.class);
		try{
			if(PersonalActivity.instance != null){
				PersonalActivity.instance.finish();
			}
			GjtcUtils.cleanData(mContext);
			sendPersonalExitBroadcast();
			startActivity(intent);
			finish();
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private String getPackageVersionName(){
		PackageManager pm = getPackageManager(); 
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} 
		return pi.versionName;
	}

	// 检查最新的版本
	public void getServerVer() {
		try {
			if (this.wl != null) {
				this.wl.acquire();
				this.wl.setReferenceCounted(false);
			}
			HttpConnection http = new HttpConnection(upgradeHandler);
			http.get("http://www.app.example/sports-web/apk/lastest", null, null, mContext);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 下载最新的apk
	public void request() {
		if (!this.getApkUrl.equals("")) {
			showUpgradeDialog();
			try {
				if (this.wl != null) {
					this.wl.acquire();
					this.wl.setReferenceCounted(false);
				}
				httpConnection = new HttpConnection(upgradeHandler);
				httpConnection.get(getApkUrl, null, null, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * The dialog is shown first and its window content is then replaced with the custom layout, so
	 * the views are looked up from that window. Confirming dismisses the dialog and starts
	 * request().
	 */
	private void showRequestDialog(){
		requestDialog = new AlertDialog.Builder(mContext).create();
		requestDialog.show();
		requestDialog.getWindow().setContentView(R.layout.upgrade_alert_dialog_upgrade);
		requestTextHint = (TextView)requestDialog.getWindow().findViewById(R.id.upgrade_dialog_content);
		requestCommitButton = (Button)requestDialog.getWindow().findViewById(R.id.upgrade_download_pause);
		requestCancelButton =(Button)requestDialog.getWindow().findViewById(R.id.upgrade_download_cancel);
		
		requestTextHint.setText(apkDescription);
		requestCommitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestDialog.dismiss();
				request();
			}
		});
		
		requestCancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestDialog.dismiss();
			}
		});
	}
	
	/**
	 * Assigns upGradeProgressBar and upGradeTextHint, which UpgradeHandle's DID_DOWNLOAD case
	 * writes to.
	 */
	private void showUpgradeDialog(){
		upgradeDialog = new AlertDialog.Builder(mContext).create();
		upgradeDialog.show();
		upgradeDialog.getWindow().setContentView(R.layout.upgrade_alert_dialog_download_progress);
		upGradeProgressBar = (ProgressBar)upgradeDialog.getWindow().findViewById(R.id.upgrade_pb_dailog);
		upGradeTextHint = (TextView)upgradeDialog.getWindow().findViewById(R.id.upgrade_tv_hint);
		upGradeTitle = (TextView)upgradeDialog.getWindow().findViewById(R.id.upgrade_dialog_title);
		upGradeNotice = (TextView)upgradeDialog.getWindow().findViewById(R.id.upgrade_tv_notice);
		upGradeCancelButton = (Button)upgradeDialog.getWindow().findViewById(R.id.upgrade_download_cancel);
		upGradeNotice.setText(mContext.getString(R.string.upgrade_dialog_download_ing));
		upGradeCancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				httpConnection.stopRequest();
				
			}
		});
	}

	// 解析json
	private void checkApkVision(String jsonStr) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			JSONObject dataObject = jObject.getJSONObject("data");
			this.versionName = dataObject.getString("version");
			this.getApkUrl = dataObject.getString("url");
			this.appName = dataObject.getString("name");
			this.packageName = dataObject.getString("packageName");
			this.newVerCode = Integer.parseInt(dataObject.getString("code"));
			this.apkDescription = dataObject.getString("description");
			
			if (this.newVerCode > GjtcUtils.getVerCode(mContext)) {
				showRequestDialog();
			}else{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_vision),Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class UpgradeHandle extends Handler{

		/**
		 * Every case releases the wake lock, and because the lock is not reference counted, the
		 * first release frees it.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConnection.JSON_SUCCEED:{
					String json = (String)msg.obj;
					checkApkVision(json);
					if(wl != null){
						wl.release();
					}
					break;
				}
				case HttpConnection.DID_DOWNLOAD:{
					// msg.obj carries the percentage as an Integer; 42 sets the bar to 42 and the
					// hint to "42%".
					int currDownPercent = (Integer) msg
					.obj;
					
					upGradeProgressBar.setProgress(currDownPercent);
					upGradeTextHint.setText(currDownPercent + "%");
					if(wl != null){
						wl.release();
					}
					break;
				}
				case HttpConnection.DID_ERROR:{
					if(wl != null){
						wl.release();
					}
					
					Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
					break;
				}
				// The progress dialog is closed before control passes to GjtcUtils.update.
				case HttpConnection.DOWNLOAD_SUCCEED:{
					dimissDialog();
					GjtcUtils.update(mContext);
					if(wl != null){
						wl.release();
					}
					break;
				}
				case HttpConnection.DID_START:{
					if(wl != null){
						wl.release();
					}
					
					break;
				}
			}
		}
		
		/**
		 * Relies on upgradeDialog having been created by showUpgradeDialog during request().
		 */
		protected void dimissDialog(){
			upgradeDialog.dismiss();
		}
	}
	
	/**
	 * Reads "code" from the logout reply. 200 also signs out through GjtcApp.logout, 401 goes
	 * straight to the login screen, and any other code shows the server's "message". A parse
	 * failure is only printed.
	 */
	public class ExitHandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConnection.JSON_SUCCEED:{
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						if(jo.getInt("code") == 200){
							
							logout();
						}else if(jo.getInt("code") == 401){
							startLoginActivity(mContext);
						}else{
							Toast.makeText(mContext,  jo.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case HttpConnection.DID_ERROR:{
					if(wl != null){
						wl.release();
					}
					
					Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
					break;
				}
				case HttpConnection.DID_SUCCEED:{
					if(wl != null){
						wl.release();
					}
					
					break;
				}
				case HttpConnection.DID_START:{
					if(wl != null){
						wl.release();
					}
					
					break;
				}
			}
		}
	}
	
	/**
	 * A new ExitHandle is created on each call and kept in handler, then the lock is acquired the
	 * same way as in getServerVer.
	 */
	public void exitRequest(String url) {
		try {
			if (this.wl != null) {
				this.wl.acquire();
				this.wl.setReferenceCounted(false);
			}
			handler= new ExitHandle();
			HttpConnection http = new HttpConnection(handler);
			http.get(url, null, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 退出登录
	 */
	private void logout() {
		final ProgressDialog pd = new ProgressDialog(mContext);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		GjtcApp.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// 重新显示登陆页面
						startLoginActivity(mContext);
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				
			}
		});
	}
	
	/**
	 * Public with a single View parameter, the signature that a layout's onClick attribute needs.
	 */
	public void onBack(View view){
		finish();
	}
	
	/**
	 * Opens VideoListActivity and prints any launch failure instead of crashing.
	 */
	public void onVideo(View view){
		Intent intent = new Intent(this,VideoListActivity.class);
		try{
			startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
