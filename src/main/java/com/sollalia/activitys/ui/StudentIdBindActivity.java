/*
 * Lets the user bind a name and a student number to the signed-in account, optionally with a photo
 * taken by the camera or picked from the gallery and then cropped. checkPhoto starts the camera or
 * the gallery, and onActivityResult sends either result through crop. The crop result is saved to
 * a file whose name is kept in photoName. onSubmit checks both fields and calls request, which
 * posts either a multipart upload with that file or a JSON body; on code 200, parseJsons replaces
 * the stored user and startPersonalActivity moves on. A partial wake lock and a loading dialog
 * span the request and are released in both callbacks.
 */
package com.sollalia.activitys.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.gj.test.R;
import com.sollalia.adapter.Exercise;
import com.sollalia.bean.UserInfo;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.FileUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.MyDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学号验证
 *
 */
public class StudentIdBindActivity extends BaseActivity {

	private TextView skipTv,titleTv;
	private Context mContext;
	private EditText nameEt,studentEt;
	private PowerManager pm;
	private LinearLayout linearLayout;
	private ImageView picIv;
	/**
	 * Empty until a photo is taken or a crop is saved; request uses it to find the file to upload
	 * under FileUtils.SDPATH.
	 */
	private String photoName = "";
	private Exercise mExercise;
	private ProgressDialog progressDialog;
	private Dialog myDialog;
	private PowerManager.WakeLock wl;
	private static final String TAG = "StudentIdBindActivity";
	private static final boolean DEBUG = false;
	private static final String JPEG = ".JPEG";
	/**
	 * Request codes 4, 5 and 6 mark the camera, the gallery pick and the crop, and
	 * onActivityResult tells the results apart by them.
	 */
	private static final int PHOTO_GRAPH = 4;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int PHOTO_ZOOM = 5;
	private static final int PHOTO_RESOULT = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_id_bind_activity);
		mContext = this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Partial wake lock that keeps the CPU running while the bind request is in flight;
		// request acquires it and both HTTP callbacks release it.
		wl= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StudentIdBindActivity");
		initView();
	}

	private void initView() {
		skipTv = (TextView) findViewById(R.id.tv_skip);
		skipTv.setVisibility(View.VISIBLE);
		nameEt = (EditText) findViewById(R.id.et_name);
		studentEt = (EditText) findViewById(R.id.et_student);
		picIv = (ImageView) findViewById(R.id.iv_picture);
		linearLayout =(LinearLayout) findViewById(R.id.linearLayout);
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.verification_number));
		skipTv.setText(mContext.getResources().getString(R.string.skip));
		Bundle bundle = getIntent().getExtras(); 
		if (bundle != null) {
			// The exercise extra is optional, and mExercise stays null when the activity starts
			// without extras.
			mExercise = (Exercise) bundle.getSerializable("exercise");
		}
		// Tapping the photo area opens the camera or album chooser.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPhoto();
			}
		});
	}

	/**
	 * 跳过
	 * @param view
	 */
	public void onSkip(View view){
		// Navigation to the personal screen happens from the dialog's sure callback, not directly
		// from this method.
		MyDialog myDialg = new MyDialog(mContext, mContext.getResources().getString(R.string.is_skip_tips), 2, new MyDialog.OnMyDialgListener() {
			
			@Override
			public void onSureOnlistener(View view) {
				startPersonalActivity();
			}
		});
		myDialg.show();
		
	}
	
	/**
	 * 提交
	 * @param view
	 */
	public void onSubmit(View view){
		// The name is checked before the student number, so only the first empty field is
		// reported; neither field is trimmed, so text of only spaces passes.
		if (nameEt.getText().toString().isEmpty()) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.please_entry_name), Toast.LENGTH_SHORT).show();
		}else if (studentEt.getText().toString().isEmpty()) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.please_entry_student_id), Toast.LENGTH_SHORT).show();
		}else {
			if (GjtcUtils.isNetworkAvailable(mContext)) {
				request();
			}else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
 	private void request() {
 		try {
 			if(wl!= null){
 				wl.acquire();
 				// With reference counting off, one release frees the lock however many times
 				// request acquired it, so repeated submits do not leave it held.
 				wl.setReferenceCounted(false);
 			}
 		} catch (Exception e) {
			e.printStackTrace();
		}
 		String url = "http://api.example/sports-web/user/" + "bind";
		StringBuffer stringBuffer = new StringBuffer(url);
 		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The session cookie and the token are read from preferences and sent as headers on both
		// the multipart and the JSON requests.
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		MultipartEntity mpEntity = new MultipartEntity();
		// Three outcomes: a photo name with an existing file gives a multipart POST to
		// .../user/bind, with username, studentId and name as query parameters; a photo name whose
		// file is gone, or no photo at all, gives a JSON POST to .../user/bind/text.
		if (photoName!="") {
			File file= new File(FileUtils.SDPATH+photoName);
			if (file.exists()) {
				params.addQueryStringParameter("username", String.valueOf(GjtcUtils.getPreUser(mContext).getUsername()));
				params.addQueryStringParameter("studentId", studentEt.getText().toString());
				params.addQueryStringParameter("name", nameEt.getText().toString());
				FileBody cbFile = new FileBody(file,"multipart/form-data");
				mpEntity.addPart("file", cbFile);
				params.setBodyEntity(mpEntity);
			}else {
				// The JSON path switches to the text endpoint and sets its own content type.
				stringBuffer.append("/text");
				params.addHeader("Content-Type", "application/json");
				try {
					params.setBodyEntity(new StringEntity(JsonUtils.getBindStudentJson(GjtcUtils.getPreUser(mContext).getUsername(), studentEt.getText().toString(),nameEt.getText().toString()).toString(), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
 		}else {
 			stringBuffer.append("/text");
			params.addHeader("Content-Type", "application/json");
			try {
				params.setBodyEntity(new StringEntity(JsonUtils.getBindStudentJson(GjtcUtils.getPreUser(mContext).getUsername(), studentEt.getText().toString(),nameEt.getText().toString()).toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
 		// Shown before send so that either callback can dismiss it.
 		myDialog = GjtcUtils.createLoadingDialog(mContext, getString(R.string.pull_to_refresh_refreshing_label), true);
		myDialog.show();
		httpUtils.send(HttpRequest.HttpMethod.POST,stringBuffer.toString(),params,
				new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						myDialog.dismiss();
						if(wl!= null){
							wl.release();
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						myDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
							// Only code 200 counts as bound; for any other code the server's
							// message is shown if present and the form stays open.
							if (jsonObject.getInt("code") == 200) {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
								parseJsons(responseInfo.result.toString());
							}else if( jsonObject.has("message")){
								Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after both the success path and the parse-failure path.
						if(wl!= null){
							wl.release();
						}
					}
		});
	}
	
 	private void checkPhoto(){
 		// Reuses the delete_window layout and relabels its two buttons as camera and album.
 		final Dialog dialog = new Dialog(mContext,R.style.Dialog);
		dialog.setContentView(R.layout.delete_window);
		dialog.show();
		WindowManager.LayoutParams lp =  dialog.getWindow().getAttributes();
		// Stretches the dialog across the full screen width.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		Button pzBtn = (Button) dialog.findViewById(R.id.btn_copy);
		Button albumBtn = (Button) dialog.findViewById(R.id.btn_delete);
		pzBtn.setText(R.string.camera);
		albumBtn.setText(R.string.albums);
		pzBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Each shot gets a new timestamped file name, and the camera writes the full image
				// to that file through EXTRA_OUTPUT.
				photoName = System.currentTimeMillis() + JPEG;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getPhotoFile(photoName)));
				startActivityForResult(intent, PHOTO_GRAPH);
			}
		});
		albumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTO_ZOOM);
			}
		});
	}

	/**
	 * 拍照、相册选择及裁剪的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is handled before the null-data check because the image was written to
		// the EXTRA_OUTPUT file rather than returned in data; a cancelled shot skips cropping.
		if (requestCode == PHOTO_GRAPH) {
			File picture = FileUtils.getPhotoFile(photoName);
			if (resultCode != RESULT_CANCELED) {
				crop(Uri.fromFile(picture));
			}
		}
		if (data == null) {
			return;
		}
		// A gallery pick returns the chosen image's Uri in data, which goes straight to crop.
		if (requestCode == PHOTO_ZOOM) {
			crop(data.getData());
		}
		if (requestCode == PHOTO_RESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo;
				try {
					// The cropped bitmap comes back in the "data" extra because crop asks for
					// return-data.
					photo = (Bitmap) extras.getParcelable("data");
					// The saved crop takes over photoName, so request uploads the 250x250 crop
					// rather than the raw shot; if cropping is cancelled after a camera shot,
					// photoName still names the raw file.
					photoName = "cut_" + System.currentTimeMillis() + JPEG;
					FileUtils.savePhotoBitmap(photo, photoName);
					picIv.setImageBitmap(photo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a square 250x250 JPEG with face detection off, returned as
	 * a bitmap in the result intent under PHOTO_RESOULT.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}
	
	/**
	 * 回退
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}

	private void startPersonalActivity(){
		// Finishes a running PersonalActivity first, so the new one replaces it instead of
		// stacking on top.
		if (PersonalActivity.instance != null) {
			PersonalActivity.instance.finish();
		}
		Intent intent = new Intent(this, PersonalActivity.class);
		try {
			startActivity(intent);
			// This screen finishes only when the start call returns without throwing.
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void parseJsons(String json){
		// The stored user is cleared before parsing, and saveUser writes the new one.
		GjtcUtils.cleanPreUser(mContext);
		try {
			JSONObject result = new JSONObject(json);
			JSONObject dataJect = result.getJSONObject("data");
			saveUser(dataJect);
		} catch (Exception e) {
			e.printStackTrace();
			GjtcUtils.cleanCookId(mContext);
		}
	}
	
	private void saveUser(JSONObject dataJect){
		try {
			String rankLevel = null,degreeName = null;
			// physique is optional; when it is absent or null, rankLevel and degreeName stay null.
			if (dataJect.has("physique")&&!dataJect.isNull("physique")) {
				JSONObject physiqueject = dataJect.getJSONObject("physique");
				if (physiqueject.has("degreeName")) {
					degreeName = physiqueject.getString("degreeName");
				}
				if (physiqueject.has("rankLevel")) {
					rankLevel = physiqueject.getString("rankLevel");
				}
			}
			JSONObject userject = null;
			if (dataJect.has("user")) {
				userject = dataJect.getJSONObject("user");
			}
			
			// Defaults apply when the server leaves fields out: sex 1, an empty studentId and a
			// null nickname.
			int sex= 1;
			if (!userject.isNull("sex")) {
				sex = userject.getInt("sex");
			}
			// username, id, name, picture, age, height, capacity, weight and easemob are required;
			// a missing one, or a missing user object, throws into the catch below, so nothing is
			// saved.
			String username = userject.getString("username");
			int userId = userject.getInt("id");
			String name = userject.getString("name");
			String picture = userject.getString("picture");
			String studentId = "";
			if (!userject.isNull("studentId")) {
				studentId = userject.getString("studentId");
			}
			int age = userject.getInt("age");
			int id = userject.getInt("id");
			String nickName = null;
			if (userject.has("nickname")) {
				nickName = userject.getString("nickname");
			}
			double tall = userject.getDouble("height");
			int vc = userject.getInt("capacity");
			double weight = userject.getDouble("weight");
			String easemob = userject.getString("easemob");
			UserInfo info = new UserInfo();
			info.setId(userId);
			info.setUsername(username);
			info.setNickname(nickName);
			info.setName(name);
			info.setPicture(picture);
			info.setAge(age);
			info.setRankLevel(rankLevel);
			info.setDegreeName(degreeName);
			info.setTall(tall);
			info.setVc(vc);
			info.setWeight(weight);
			info.setSex(sex);
			info.setStudentId(studentId);
			info.setEasemob(easemob);
			// Navigation happens only after the new user has been saved.
			GjtcUtils.savePreUser(mContext, info);
			startPersonalActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
