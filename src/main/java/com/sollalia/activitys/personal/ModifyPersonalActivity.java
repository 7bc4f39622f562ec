/*
 * Shows the stored user's nickname, age, sex, account and avatar, and lets the user change the
 * avatar or open other screens to edit the nickname or phone. An avatar change runs through
 * several calls. checkPhoto starts the camera (PHOTO_GRAPH) or the gallery (PHOTO_ZOOM), and
 * onActivityResult passes the image to crop (PHOTO_RESOULT). The cropped bitmap is then saved
 * under a new photoName and request uploads it. photoName and photo are the state carried between
 * these steps. On a 200 reply the new picture and nickname are written to the "user_pre"
 * preferences, and a 401 reply clears local data and returns to login.
 */
package com.sollalia.activitys.personal;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.FileUtils;
import com.sollalia.utils.GjtcUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息
 * 
 */
public class ModifyPersonalActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "ModifyPersonalActivity";
	private static final boolean DEBUG = false;

	/**
	 * Set in onCreate so other screens can reach the live instance, for example to call setPhone.
	 */
	public static ModifyPersonalActivity instance = null;
	private PowerManager pm;
	private Context mContext;
	private LinearLayout llayout;
	private TextView nickNameTv, ageTv, sexTv, accountTv, titleTv;
	private ImageView headIv;
	private Dialog myDialog;
	/**
	 * Name of the last captured or cropped image under FileUtils.SDPATH. While it is empty,
	 * request sends a text-only JSON update instead of a file upload.
	 */
	private String photoName = "";
	private WakeLock wl;

	/**
	 * These request codes route results in onActivityResult: PHOTO_GRAPH and PHOTO_ZOOM lead into
	 * crop, and PHOTO_RESOULT brings back the cropped bitmap.
	 */
	private static final int PHOTO_GRAPH = 4;// 拍照
	private static final int PHOTO_ZOOM = 5; // 相册
	private static final int PHOTO_RESOULT = 6; // 结果
	private static final String JPEG = ".JPEG";
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Cropped bitmap from the crop result, shown in headIv only after the server answers with code
	 * 200.
	 */
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modif_personal_activity);
		mContext = this;
		instance = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		initView();
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.personal_info));
		headIv = (ImageView) findViewById(R.id.iv_icon);
		nickNameTv = (TextView) findViewById(R.id.tv_nick_name);
		ageTv = (TextView) findViewById(R.id.tv_age);
		accountTv = (TextView) findViewById(R.id.tv_account_name);
		sexTv = (TextView) findViewById(R.id.tv_sex);
		llayout = (LinearLayout) findViewById(R.id.llayout);
		llayout.setOnClickListener(this);
		nickNameTv.setOnClickListener(this);
		accountTv.setOnClickListener(this);

		initData();
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		nickNameTv.setText(GjtcUtils.getPreUser(mContext).getNickname());
		int mAge = GjtcUtils.getPreUser(mContext).getAge();
		// The age is shown with the age_unit string appended, so 25 is shown as "25" followed by
		// that unit.
		ageTv.setText(String.valueOf(mAge) + getResources().getString(R.string.age_unit));
		accountTv.setText(GjtcUtils.getPreUser(mContext).getUsername());
		int sex = GjtcUtils.getPreUser(mContext).getSex();
		// Only 2 shows woman; 1, and any other value such as an unset 0, shows man.
		if (sex == 1) {
			sexTv.setText(mContext.getResources().getString(R.string.man));
		} else if (sex == 2) {
			sexTv.setText(mContext.getResources().getString(R.string.woman));
		} else {
			sexTv.setText(mContext.getResources().getString(R.string.man));
		}
		String headUrl = GjtcUtils.getPreUser(mContext).getPicture();
		// The literal text "null" counts as no picture, as do null and empty, and these all fall
		// back to the n_head drawable.
		if (headUrl != null && !headUrl.equals("") && !headUrl.equals("null")) {
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(headIv, headUrl);
		} else {
			headIv.setImageResource(R.drawable.n_head);
		}

	}

	/**
	 * 网络请求修改个人信息
	 */
	private void request() {
		try {
			// The wake lock is used only when wl is set. With reference counting off, the single
			// release in either callback frees it.
			if (wl != null) {
				wl.acquire();
				wl.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://www.sports-server.example/sports-web/user/picture";
		StringBuffer stringBuffer = new StringBuffer(url);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Session id and token come from stored preferences and are sent on both the upload and
		// the text request.
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		MultipartEntity mpEntity = new MultipartEntity();

		// Picks the request form. If a saved image file exists, the base URL gets a multipart body
		// with the file plus username and nickname as query parameters. Otherwise "/text" is
		// appended and a JSON body is sent.
		if (photoName != "") {
			File file = new File(FileUtils.SDPATH + photoName);
			if (file.exists()) {

				params.addQueryStringParameter("username", String.valueOf(GjtcUtils.getPreUser(mContext).getUsername()));
				params.addQueryStringParameter("nickname", nickNameTv.getText().toString());

				FileBody cbFile = new FileBody(file, "multipart/form-data");
				mpEntity.addPart("file", cbFile);
				params.setBodyEntity(mpEntity);
			} else {
				// photoName is set but no file is on disk, for example because the save failed, so
				// only the text fields are updated.
				stringBuffer.append("/text");
				params.addHeader("Content-Type", "application/json");
				try {
					params.setBodyEntity(new StringEntity(JsonUtils.getModifyPersonalJson(
							GjtcUtils.getPreUser(mContext).getUsername(), nickNameTv.getText().toString()).toString(),
							"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			stringBuffer.append("/text");
			params.addHeader("Content-Type", "application/json");
			try {
				params.setBodyEntity(new StringEntity(JsonUtils.getModifyPersonalJson(
						GjtcUtils.getPreUser(mContext).getUsername(), nickNameTv.getText().toString()).toString(),
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The loading dialog is dismissed in both the failure and success callbacks.
		myDialog = GjtcUtils.createLoadingDialog(mContext, getString(R.string.pull_to_refresh_refreshing_label), true);
		myDialog.show();
		httpUtils.send(HttpMethod.POST, stringBuffer.toString(), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure nothing is shown to the user, and the stored preferences and avatar
				// stay as they were.
				myDialog.dismiss();
				if (wl != null) {
					wl.release();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				myDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					if (jsonObject.getInt("code") == 200) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.modify_succue), Toast.LENGTH_SHORT).show();
						// When data is present, picture and nickname are both stored only if
						// picture is non-null. If data holds a null picture, nothing is written.
						// If data is absent, only the nickname is stored.
						if (!jsonObject.isNull("data")) {
							JSONObject dataJect = jsonObject.getJSONObject("data");
							if (!dataJect.isNull("picture")) {
								String picture = dataJect.getString("picture");
								SharedPreferences preference = mContext.getSharedPreferences("user_pre", Context.MODE_PRIVATE);
								Editor editor = preference.edit();
								editor.putString("picture", picture);
								editor.putString("nickname", nickNameTv.getText().toString());
								editor.commit();
							}
						} else {
							SharedPreferences preference = mContext.getSharedPreferences("user_pre", Context.MODE_PRIVATE);
							Editor editor = preference.edit();
							editor.putString("nickname", nickNameTv.getText().toString());
							editor.commit();
						}
						// Shows the cropped bitmap kept by onActivityResult, without downloading
						// the returned picture.
						headIv.setImageBitmap(photo);
					} else if (jsonObject.getInt("code") == 401) { // 登出
						startLoginActivity();
					} else if (jsonObject.has("message")) {
						Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, because the catch above swallows it.
				if (wl != null) {
					wl.release();
				}
			}
		});
	}

	// 检测拍照
	private void checkPhoto() {
		// Reuses the delete_window layout; its two buttons are relabelled as camera and albums.
		final Dialog dialog = new Dialog(mContext, R.style.Dialog);
		dialog.setContentView(R.layout.delete_window);
		dialog.show();

		LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);

		Button pzBtn = (Button) dialog.findViewById(R.id.btn_copy);
		Button albumBtn = (Button) dialog.findViewById(R.id.btn_delete);

		pzBtn.setText(R.string.camera);
		albumBtn.setText(R.string.albums);

		pzBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A fresh name per capture, made of current millis plus ".JPEG". EXTRA_OUTPUT
				// makes the camera write the full image to that file, so its result is read from
				// the file rather than from the returned Intent.
				photoName = System.currentTimeMillis() + JPEG;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getPhotoFile(photoName)));
				startActivityForResult(intent, PHOTO_GRAPH);
			}
		});

		albumBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The Uri of the picked image comes back through data.getData().
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTO_ZOOM);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled before the null check on data, because a camera writing to EXTRA_OUTPUT may
		// return no Intent.
		if (requestCode == PHOTO_GRAPH) {
			File picture = FileUtils.getPhotoFile(photoName);
			if (resultCode != RESULT_CANCELED) {
				crop(Uri.fromFile(picture));
			}
		}

		// Gallery, crop and nickname results all need data. When it is null, none of them run and
		// super is not called.
		if (data != null) {
			if (requestCode == PHOTO_ZOOM) {
				crop(data.getData());
			}

			if (requestCode == PHOTO_RESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					try {
						photo = extras.getParcelable("data");
						// A new "cut_" name replaces the camera name, so request uploads the
						// 250×250 cropped image rather than the original.
						photoName = "cut_" + System.currentTimeMillis() + JPEG;
						FileUtils.savePhotoBitmap(photo, photoName);
						// Without a network only a toast appears; the cropped file stays saved and
						// photoName keeps its name.
						if (GjtcUtils.isNetworkAvailable(mContext)) {
							request();
						} else {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Matched on the result code 200 whatever the request code. onResume runs after this
			// and sets the label again from stored preferences.
			if (resultCode == 200) {
				String nick = data.getStringExtra("nickname");
				nickNameTv.setText(nick);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The image is cropped to a 1:1 square of 250×250 pixels, returned as JPEG.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true); // 关闭人脸识别
		// return-data makes the cropped bitmap come back in the "data" extra, which the
		// PHOTO_RESOULT branch reads.
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_RESOULT

		startActivityForResult(intent, PHOTO_RESOULT);
	}

	/**
	 * 监听事件响应
	 */
	public void onBack(View view) {
		finish();
	}

	private void startLoginActivity() {

		// Clears stored user data and finishes PersonalActivity if it is alive before opening
		// login, so back navigation does not return to signed-in screens.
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

	/*
	 * 进入信息修改界面
	 */
	private void starChangeInfoActivity() {
		try {
			Intent intent = new Intent(mContext, ChangeInfoActivity.class);
			// Passes the current label text as a CharSequence extra, with request code 200.
			intent.putExtra("nickname", nickNameTv.getText());
			startActivityForResult(intent, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llayout:
			checkPhoto();
			break;
		case R.id.tv_nick_name:
			starChangeInfoActivity();
			break;
		case R.id.tv_account_name:
			starInputPhoneActivity();
			break;

		default:
			break;
		}

	}

	/*
	 * 跳转到手机认证
	 */
	private void starInputPhoneActivity() {
		try {
			Intent intent = new Intent(mContext, InputPhoneActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Public so another screen can refresh the account label through instance after the phone
	 * number changes.
	 */
	public void setPhone() {
		accountTv.setText(GjtcUtils.getPreUser(mContext).getUsername());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the nickname from the stored user each time the screen comes back, for example
		// after ChangeInfoActivity.
		nickNameTv.setText(GjtcUtils.getPreUser(mContext).getNickname());
	}

}
