/*
 * Screen for publishing an invite: the user picks a sport, a time, an area, a sex filter and a pay
 * type, enters a title and description, and may attach a cropped photo. Choices arrive through
 * dialogs and through onActivityResult, which writes them into fields and labels. Sending goes
 * onSkip, then sendData for validation, then newGroup, which creates a public chat group on a
 * worker thread, then request, which posts the invite with that group id. A 200 reply finishes
 * with result 1; a 401 deletes the new group and returns to login. A partial wake lock is held
 * from the post until its reply.
 */
package com.sollalia.activitys.ifriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.circle.CircleFragment;
import com.sollalia.activitys.exercise.ProJectDisplayActivity;
import com.sollalia.activitys.ui.AreaActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.FileUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.CustomDateDialog;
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

/*发布邀请*/

public class ReleaseInviteActivity extends Activity implements OnClickListener,OnCheckedChangeListener{
    /**
     * Also used as the wake lock's tag and as the log tag for the saved photo name.
     */
    private static final String  TAG = "ReleaseInviteActivity";
    private static final boolean DEBUG = false;
    private Context mContext;
    private TextView projectTv,timeTv,cityTv,titleTv,sexTv,typeTv,releaseTv;//项目文本，时间文本，城市文本，标题textview,性别textview, 支付方式textview
    private EditText titleEt , descriptionEt;  //标题EditText ，标题描述

    private ImageView checkIv;//选择图片
    private ImageView photoIv; //展示图片
    /**
     * Formatted time from the date dialog; sent as beginTime and null until a time is picked.
     */
    private String timeData;//时间
    private PowerManager pm;
    /**
     * Created once in onCreate but acquired only in request; both HTTP callbacks release it.
     */
    private WakeLock wl;
    private int sportId;//运动项目
    /**
     * sex is 0 for unlimited, 1 for man and 2 for woman, as set by the sex dialog and the radio
     * listener; payType is 1, 2 or 0 for the wqk, aaz and qqk choices in checkType.
     */
    private int sex = 0 , payType = 0, addressId = 0;//性别,支付方式,选择地区
    /**
     * Set to a timestamp name before the camera starts and replaced by a "cut_" name once a crop
     * is saved; request decides between multipart and JSON from it.
     */
    private String photoName = "";//图片地址
    /**
     * Read from the launching intent with 0 as the default and sent unchanged with the invite.
     */
    private double latitude , longitude;
    private String city,address;//城市
	/**
	 * Request codes for the camera, the gallery pick and the crop; the project and area screens
	 * use request codes 1 and 2.
	 */
	private final static int PHOTO_GRAPH = 5;//拍照返回
	private final static int PHOTO_ZOOM = 6;  //用户选择图片返回
	private final static int PHOTO_RESOULT = 7; //裁剪完成返回
	private final static String IMAGE_UNSPECIFIED = "image/*";
	private final static String JPEG = ".JPEG";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_invite_activity);
        mContext = this;
        GjtcUtils.setStatusBar(this,mContext.getResources().getColor(R.color.title_color));
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);  
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off, so the post can
        // finish.
        wl = this.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        initView();
    }
    
    private void initView(){
    	
    	Intent data = getIntent();
    	city = data.getStringExtra("city");
    	latitude = data.getDoubleExtra("latitude", 0);
    	longitude = data.getDoubleExtra("longitude", 0);
    	projectTv = (TextView) findViewById(R.id.tv_project);
    	timeTv = (TextView) findViewById(R.id.tv_time);
    	cityTv = (TextView) findViewById(R.id.tv_city);
    	titleEt = (EditText) findViewById(R.id.et_title);
    	descriptionEt = (EditText) findViewById(R.id.et_description);
    	checkIv = (ImageView) findViewById(R.id.iv_picture);
    	photoIv = (ImageView) findViewById(R.id.iv_photo);
    	titleTv = (TextView) findViewById(R.id.tv_title);
    	releaseTv = (TextView) findViewById(R.id.tv_skip);
    	sexTv = (TextView) findViewById(R.id.tv_sex);
    	typeTv = (TextView) findViewById(R.id.tv_type);
    	projectTv.setOnClickListener(this);
    	timeTv.setOnClickListener(this);
    	cityTv.setOnClickListener(this);
    	checkIv.setOnClickListener(this);
    	// The title bar's skip view is reused as the send button; its tap goes to onSkip.
    	releaseTv.setVisibility(View.VISIBLE);
    	releaseTv.setText(mContext.getResources().getString(R.string.send));
    	titleTv.setText(mContext.getResources().getString(R.string.release_invite));
    }

    @Override
    public void onClick(View v) {
        // Sex and pay type are not handled here; they use onSex and onType, which take a View and
        // are public.
        switch (v.getId()){
            case R.id.tv_time:
            	dataPopupWindow();
                break;
            case R.id.tv_project:
            	starProjectDisplayActivity(1);
            	break;
            case R.id.iv_picture:
            	checkPhoto();
            	break;
            case R.id.tv_city:
            	starCityListActivity();
            	break;
        }
    }
    //选择图片
    private void checkPhoto(){
    	// The delete_window layout is reused: btn_copy becomes the camera button and btn_delete
    	// the album button.
    	final Dialog dialog = new Dialog(mContext,
                R.style.Dialog);
        dialog.setContentView(R.layout.delete_window);
        dialog.show();
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams p1 = window
                .getAttributes();
        // The width is set after show() because the dialog's window attributes are only applied to
        // a visible window here; this makes the sheet span the screen.
        p1.width = WindowManager.LayoutParams.MATCH_PARENT;
        p1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p1);
        Button pzBtn = (Button) dialog.findViewById(R.id.btn_copy);
        Button albumBtn = (Button) dialog.findViewById(R.id.btn_delete);
        pzBtn.setText(R.string.camera);
        albumBtn.setText(R.string.albums);
        pzBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The name is fixed before capture because the camera writes straight to this
				// file, and the PHOTO_GRAPH branch of onActivityResult looks it up again by
				// photoName.
				photoName = System.currentTimeMillis()+ JPEG;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getPhotoFile(photoName)));
				startActivityForResult(intent, PHOTO_GRAPH);
			}
        	
        });
        albumBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The gallery returns the chosen image's content Uri in the result data, which
				// onActivityResult passes on to crop.
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTO_ZOOM);
			}
        	
        });
    }
    //发送数据
    @SuppressLint("Wakelock")
    private void sendData(){
    	// Checks stop at the first failure and show one toast each; the project and area labels
    	// still showing their prompt strings mean nothing was chosen.
    	if(mContext.getResources().getString(R.string.please_check_project).equals(projectTv.getText().toString())){
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.please_check_project), Toast.LENGTH_SHORT).show();
    	}else if(timeTv.getText().toString().length() ==5){
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.please_check_time), Toast.LENGTH_SHORT).show();
    	}else if(mContext.getResources().getString(R.string.please_check_city).equals(cityTv.getText().toString())){
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.please_check_city), Toast.LENGTH_SHORT).show();
    	}else if(titleEt.getText().toString().isEmpty()){
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.please_entry_title), Toast.LENGTH_SHORT).show();
    	}else if(descriptionEt.getText().toString().isEmpty()){
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.please_entry_description), Toast.LENGTH_SHORT).show();
    	}else{
    		// Only when every check passes is a chat group created; its id is needed by request.
    		newGroup();
    	}
    }
    
    /***
     * 服务器请求
     */
    private void request(final String groupId){
    	// Called from newGroup's worker thread; httpUtils.send queues the post and returns, so the
    	// lock stays held until a callback releases it.
    	try {
			if(wl !=null){
				wl.acquire();
				// With reference counting off, one release drops the lock however many times
				// acquire ran, so a repeat send cannot leave it stuck on.
				wl.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        String url = "https://api.invite-service.example/sports-web/activity/";
        StringBuffer stringBuffer = new StringBuffer(url);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The session cookie and token come from stored preferences and are sent on every branch.
        params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
        params.addHeader("Token", GjtcUtils.getTokenPre(mContext,"tokenid"));
        try {
			// Placeholder empty body; each branch below replaces it with a multipart or JSON body.
			params.setBodyEntity(new StringEntity("", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        MultipartEntity mpEntity = new MultipartEntity();
        // With a photo file on disk the fields go in the query string and the image as the "file"
        // part to the base URL. With no photo, or a missing file, "text" is appended to the URL
        // and the same fields go as a JSON body.
        if(photoName!=""){
            File file=new File(FileUtils.SDPATH +photoName);
            if(file.exists()){
    	       	// These query parameters carry the same values and order as the JSON built by
    	       	// getSendIfriendJson in the other branches.
    	       	params.addQueryStringParameter("createBy", String.valueOf(GjtcUtils.getPreUser(mContext).getId()));
    	       	params.addQueryStringParameter("sex", String.valueOf(sex));
    	       	params.addQueryStringParameter("sportId", String.valueOf(sportId));
    	       	params.addQueryStringParameter("payType", String.valueOf(payType));
    	       	params.addQueryStringParameter("groupId", groupId);
    	       	params.addQueryStringParameter("beginTime", timeData);
    	       	params.addQueryStringParameter("addressId", String.valueOf(addressId));
    	       	params.addQueryStringParameter("address", cityTv.getText().toString());
    	       	params.addQueryStringParameter("title", titleEt.getText().toString());
    	       	params.addQueryStringParameter("introduction", descriptionEt.getText().toString());
    	       	params.addQueryStringParameter("longitude", String.valueOf(longitude));
    	       	params.addQueryStringParameter("latitude", String.valueOf(latitude));
                FileBody cbFile=new FileBody(file,"multipart/form-data");
                mpEntity.addPart("file", cbFile);
                params.setBodyEntity(mpEntity);
            }else{
    	        // Example: with no photo the target becomes the base URL followed by "text", with
    	        // Content-Type application/json.
    	        stringBuffer.append("text");
    	        params.addHeader("Content-Type","application/json");
    	        try {
    				params.setBodyEntity(new StringEntity(JsonUtils.getSendIfriendJson(GjtcUtils.getPreUser(mContext).getId(), 
    						sex, sportId, payType, groupId, timeData,addressId, cityTv.getText().toString(),
    						titleEt.getText().toString(), descriptionEt.getText().toString(), longitude, latitude)
    								.toString(),"utf-8"));
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
            }
        }else{
	        stringBuffer.append("text");
	        params.addHeader("Content-Type","application/json");
	        try {
				params.setBodyEntity(new StringEntity(JsonUtils.getSendIfriendJson(GjtcUtils.getPreUser(mContext).getId(), 
						sex, sportId, payType, groupId, timeData,addressId, cityTv.getText().toString(),
						titleEt.getText().toString(), descriptionEt.getText().toString(), longitude, latitude)
								.toString(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        // The callbacks run on the UI thread, so setResult, finish and the login switch can run
        // directly from them.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                stringBuffer.toString(), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // the post has ended, so the lock taken for it goes
                        if(wl !=null){
                            wl.release();
                        }
                        try {
                            JSONObject data = new JSONObject(responseInfo.result.toString());
                            // Result code 1 tells the caller an invite was published.
                            if(data.getInt("code")==200){
                            	setResult(1,new Intent());
                            	finish();
                            }else if(401 == data.getInt("code")){
								delGroup(groupId);
                            	startLoginActivity();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        if(wl !=null){
                            wl.release();
                        }
                    }
                });
    }
    
    //启动登陆Activity
    private void startLoginActivity(){
  		Intent intent = new Intent(mContext, LoginActivity.class);
  		try {
			// Stored user data is cleared and the open circle and personal screens are closed
			// through their static instances, so only the login screen remains.
			GjtcUtils.cleanData(mContext);
			if(CircleFragment.instance !=null){
				CircleFragment.instance.finish();
			}
			if(PersonalActivity.instance !=null){
				PersonalActivity.instance.finish();
			}
			 startActivity(intent);
			 finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 创建Group
     */
    private void newGroup(){
    	getResources().getString(R.string.send_in_tips);
		// The failure prefix is read here, on the UI thread, before the worker starts, so the
		// error toast can use it.
		final String st4 = getResources().getString(R.string.Failed_to_create_groups);
        new Thread(new Runnable() {
            public void run() {
				try {
					String desc = descriptionEt.getText().toString();
					// Creates a public group named after the title, with the description and no
					// initial members. The call blocks, so it runs off the UI thread; only after
					// it succeeds does request run.
					EMGroup group = EMGroupManager.getInstance().createPublicGroup(titleEt.getText().toString(), desc, null, false);
					request(group.getGroupId());
					runOnUiThread(new Runnable() {
	                        public void run() {
	                        }
	                    });
		            } catch (final EaseMobException e) {
		                // Toast must run on the UI thread, so the failure is posted back; the
		                // message joins the prefix with the SDK's message.
		                runOnUiThread(new Runnable() {
		                    public void run() {
		                        Toast.makeText(mContext, st4 + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		                    }
		                });
		            }
            }
        }).start();
    }
    
    /**
     * 删除创建失败的group
     * @param groupid
     */
    private void delGroup(final String groupid){
    	  // Exiting and deleting the group is a blocking call too, so it runs on its own thread; a
    	  // failure is only printed.
    	  new Thread(new Runnable() {
              public void run() {
            	  try {
                          EMGroupManager.getInstance().exitAndDeleteGroup(groupid);
                  } catch (Exception e) {
                  	e.printStackTrace();
                  }
              }
          }).start();
    }
    
    //启动项目选择类
    private void starProjectDisplayActivity(int type){
    	try {
			// The request code is the type argument (1 from onClick); the chooser's reply is
			// matched by result code 1 in onActivityResult.
			Intent intent = new Intent(mContext,ProJectDisplayActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 启动城市列表
     */
    private void starCityListActivity(){
    	try {
			Intent intent = new Intent(mContext, AreaActivity.class);
			// Request code 2; the area list replies with result code 2 or 4.
			startActivityForResult(intent,2);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**********************************每个requestCode 使用的resultCode 不一样**********************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//运动项目返回 activity id
    	// The first branch keys on resultCode, not requestCode. Result 1 carries the sport id
    	// (default 1) and name; result 2 an area id and "city" plus "name" shown together; result
    	// 4 only a city. RESULT_OK is -1 and RESULT_CANCELED is 0, so standard photo results skip
    	// these branches.
    	if(resultCode==1){
    		sportId = data.getIntExtra("id", 1);
    		projectTv.setText(data.getStringExtra("name"));
    	}else if(resultCode ==2){//城市列表返回
    		addressId = data.getIntExtra("id", 1);
    		cityTv.setText(data.getStringExtra("city")+data.getStringExtra("name"));
    	}else if(resultCode ==4){
    		cityTv.setText(data.getStringExtra("city"));
    	}
    	
	    // The camera result is handled before the null check on data because the image was written
	    // to the EXTRA_OUTPUT file, so the file is found again through photoName.
	    if (requestCode == PHOTO_GRAPH) {     //**拍照
			File tempFile = FileUtils.getPhotoFile(photoName);
			crop(Uri.fromFile(tempFile));
        }
    	   //**裁剪
		if (data != null) {
			if (requestCode == PHOTO_ZOOM) {     //用户选择图片 **用户相应
				crop(data.getData());
			}
			if (requestCode == PHOTO_RESOULT) {   //**用户相应，图片裁剪完成
				Bundle extras = data.getExtras();  //**取得Bitmap图片 
				if (extras != null) {
					try {
						// With return-data set in crop, the cropped 250x250 bitmap comes back as
						// the "data" extra.
						Bitmap photo = extras.getParcelable("data");
						// A fresh "cut_" name is saved for the cropped bitmap, so request uploads
						// the crop rather than the raw camera file.
						photoName = "cut_" + System.currentTimeMillis()+ JPEG;
						FileUtils.savePhotoBitmap(photo, photoName);
						photoIv.setImageBitmap(photo);
						Log.d(TAG, "photoName:"+photoName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
				super.onActivityResult(requestCode, resultCode, data);
			}
    }
    //时间选择弹出框
    public void dataPopupWindow(){
    	// The picked timestamp is formatted once for timeData, which is sent, and once for the
    	// label the user sees.
    	CustomDateDialog dateDialog = new CustomDateDialog(mContext);
		dateDialog.setOnDateTimeSetListener(new CustomDateDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(long date) {
				timeData = GjtcUtils.getDataTime(date);
				timeTv.setText(GjtcUtils.getDataTime(date));
			}
		});
		dateDialog.show();
   }
    
    /**
     * 性别监听操作
     */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		group.getCheckedRadioButtonId();
		// Only the two radio ids change sex; any other id leaves the last value, which starts at
		// 0.
		switch (checkedId) {
		case R.id.rb_man: // **男
			sex = 1;
			break;
		case R.id.rb_woman: // **女
			sex = 2;
			break;
		}
	}
	 /**
	  * 图片裁剪控制
	  * @param uri
	  */
	 private void crop(Uri uri) {
		 // **修剪图片操作
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 // Asks the system crop activity for a square crop (aspect 1:1) scaled to 250x250 JPEG,
		 // with the bitmap returned in the result instead of a file.
		 intent.setDataAndType(uri, "image/*");
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1);// **长宽比例
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 250); // **返回图片效果的长和宽
		 intent.putExtra("outputY", 250);
		 intent.putExtra("outputFormat", "JPEG");
		 intent.putExtra("noFaceDetection", true); //** 人脸识别
		 intent.putExtra("return-data", true); //** 是否返回图片
		 // The result comes back with requestCode PHOTO_RESOULT, where the bitmap is saved and
		 // shown.
		 startActivityForResult(intent, PHOTO_RESOULT);
	 }
	 
	 /*******************************************点击事件*****************************************************/
	 
	public void onBack(View v) {
		finish();
	}
	
	public void onSkip(View v){
		// Sending needs the network; without it only a toast is shown and nothing else happens.
		if (GjtcUtils.isNetworkAvailable(mContext)) {
			sendData();
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
		}
		
	} 
	
	public void onSex(View v){
		checkSex();
	}
	
	public void onType(View v){
		checkType();
	}
	
	  /**
	   * The item_popupwindows layout provides three buttons; each one closes the dialog, sets sex
	   * and updates the label. Example: the second button gives sex 1 with the man label.
	   */
	  private void checkSex() {
	        final Dialog dialog = new Dialog(mContext,
	                R.style.Dialog);
	        dialog.setContentView(R.layout.item_popupwindows);
	        dialog.show();
	        Window window = dialog.getWindow();
	        android.view.WindowManager.LayoutParams p1 = window
	                .getAttributes();
	        // As in checkPhoto, the sheet is widened to full width after show().
	        p1.width = WindowManager.LayoutParams.MATCH_PARENT;
	        p1.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        dialog.getWindow().setAttributes(p1);
	        Button oneBtn = (Button) dialog.findViewById(R.id.btn_one);
	        Button twoBtn = (Button) dialog.findViewById(R.id.btn_two);
	        Button threeBtn = (Button) dialog.findViewById(R.id.btn_three);
	        oneBtn.setText(mContext.getResources().getString(R.string.unlimited));
	        twoBtn.setText(mContext.getResources().getString(R.string.man));
	        threeBtn.setText(mContext.getResources().getString(R.string.woman));
	        oneBtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	sex = 0;
	            	sexTv.setText(mContext.getResources().getString(R.string.unlimited));
	            }
	        });
	        twoBtn.setOnClickListener(new OnClickListener() {  
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	sex = 1;
	            	sexTv.setText(mContext.getResources().getString(R.string.man));
	            }
	        });
	        threeBtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	sex = 2;
	            	sexTv.setText(mContext.getResources().getString(R.string.woman));
	            }
	        });
	    }
	  
	  /**
	   * Same three-button dialog as checkSex, but for payType: wqk gives 1, aaz gives 2 and qqk
	   * gives 0, which matches the field's start value.
	   */
	  private void checkType() {
		  	  final Dialog dialog = new Dialog(mContext,
		                R.style.Dialog);
		        dialog.setContentView(R.layout.item_popupwindows);
		        dialog.show();
		        Window window = dialog.getWindow();
		        android.view.WindowManager.LayoutParams p1 = window
		                .getAttributes();
		        p1.width = WindowManager.LayoutParams.MATCH_PARENT;
		        p1.height = WindowManager.LayoutParams.WRAP_CONTENT;
		        dialog.getWindow().setAttributes(p1);
		        Button oneBtn = (Button) dialog.findViewById(R.id.btn_one);
		        Button twoBtn = (Button) dialog.findViewById(R.id.btn_two);
		        Button threeBtn = (Button) dialog.findViewById(R.id.btn_three);
		        oneBtn.setText(mContext.getResources().getString(R.string.wqk));
		        twoBtn.setText(mContext.getResources().getString(R.string.aaz));
		        threeBtn.setText(mContext.getResources().getString(R.string.qqk));
		        oneBtn.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	dialog.dismiss();
		            	payType = 1;
		            	typeTv.setText(mContext.getResources().getString(R.string.wqk));
		            }
		        });
		        twoBtn.setOnClickListener(new OnClickListener() {  
		            @Override
		            public void onClick(View v) {
		            	dialog.dismiss();
		            	payType = 2;
		            	typeTv.setText(mContext.getResources().getString(R.string.aaz));
		            }
		        });
		        threeBtn.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	dialog.dismiss();
		            	// Picking qqk sets payType back to 0, its start value, so the sent value
		            	// matches what the label shows.
		            	payType = 0;
		            	typeTv.setText(mContext.getResources().getString(R.string.qqk));
		            }
		        });
		    }
      
}
