/*
 * Loads one activity record from the server by id, shows its fields, and lets the user apply,
 * cancel an application or delete the activity, keeping membership of the matching chat group in
 * step. initView reads the arguments and, if the network is up, calls request, which takes a
 * partial wake lock and sends a GET whose result reaches MyHandle. On a code 200 reply parseJson
 * copies the data object into fields and initData renders them, and the lock is then released. The
 * sign button branches on joinType: sign posts a join and then joins the chat group, cancelSign
 * deletes the join and then leaves the group, and detInvite deletes the activity and its group
 * after a confirmation dialog; a reply code of 401 from any of these goes to login.
 */
package com.sollalia.activitys.ifriend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.circle.PictureBrowseActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.MyDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment implements View.OnClickListener {
	
	private final static boolean DEBUG = false;
	private static final String TAG = "DetailsFragment";
	private Context mContext;
	private TextView nameTv, timeTv, ffTv, titleTv, sexTv, sportTypeTv,
	sportTimeTv, sportAddressTv, showTv;
	private ImageView headIv, photoIv;
	private Button signBtn;
	/**
	 * Activity id from the arguments; appended to the GET URL and sent in the join and cancel
	 * bodies.
	 */
	private int id;
	private PowerManager.WakeLock wl;
	private PowerManager pm;
	/**
	 * Starts from the arguments but is replaced by the server's groupId in parseJson; names the
	 * chat group that is joined, left or deleted, and an empty value disables the sign button.
	 */
	private String groupid;
	private String name, sporttype, title, time, sportTime, address;
	/**
	 * Start as empty strings so they are not null before parseJson assigns them.
	 */
	private String attachment="",picture="";
	/**
	 * joinType picks both the button label and the onClick branch (1 cancel, 2 delete, other
	 * apply); sex and payType pick display strings; userId is filled from createBy.
	 */
	private int joinType,sex,userId,payType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.details_fragment, null);
		mContext = getActivity();
		initView(v);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void initView(View view) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getInt("id");
			groupid = bundle.getString("groupId");
		}
		pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// a new view keeps the lock a request may still hold
		if (wl == null) {
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}
		headIv = (ImageView)view.findViewById(R.id.iv_head);
		nameTv = (TextView)view.findViewById(R.id.tv_name);
		timeTv = (TextView)view.findViewById(R.id.tv_time);
		ffTv = (TextView)view.findViewById(R.id.tv_ff);
		titleTv = (TextView)view.findViewById(R.id.tv_title);
		sexTv = (TextView)view.findViewById(R.id.tv_sex);
		sportTypeTv = (TextView)view.findViewById(R.id.tv_sport_type);
		sportTimeTv = (TextView)view.findViewById(R.id.tv_sport_time);
		sportAddressTv = (TextView)view.findViewById(R.id.tv_sport_address);
		photoIv = (ImageView)view.findViewById(R.id.imageview);
		signBtn = (Button)view.findViewById(R.id.btn_sign);
		showTv = (TextView)view.findViewById(R.id.tv_description);
		signBtn.setOnClickListener(this);
		// Without a network only a toast is shown and the views keep their layout contents; no
		// request is retried.
		if(GjtcUtils.isNetworkAvailable(getActivity()))
			request();
		else{
			Toast.makeText(getActivity(), 
					getActivity().getResources().getString(R.string.open_the_network), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called only from parseJson after every field has been read, so it always renders one
	 * complete record.
	 */
	private  void initData(){
		nameTv.setText(name);
		timeTv.setText(time);
		ffTv.setBackgroundResource(R.drawable.n_btn_shape);
		// payType 1 shows wqk, 2 shows aaz, and any other value shows qqk.
		if(payType == 1)
			ffTv.setText(getActivity().getResources().getString(R.string.wqk));
		else if(payType == 2)
			ffTv.setText(getActivity().getResources().getString(R.string.aaz));
		else
			ffTv.setText(getActivity().getResources().getString(R.string.qqk));
		titleTv.setText(title);
		signBtn.setVisibility(View.VISIBLE);
		sportAddressTv.setVisibility(View.VISIBLE);
		sportTypeTv.setVisibility(View.VISIBLE);
		sportTimeTv.setVisibility(View.VISIBLE);
		sportAddressTv.setText(getActivity().getResources().getString(R.string.sport_address)+":  "+address);
		sportTypeTv.setText(getActivity().getResources().getString(R.string.sport_type)+":  "+sporttype);
		sportTimeTv.setText(getActivity().getResources().getString(R.string.sports_time)+":  "+sportTime);
		// null, empty and the literal text "null" (what JSONObject.getString gives for a JSON
		// null) all fall back to the built-in head image.
		if(picture!=null&&!picture.equals("")&&!picture.equals("null")){
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(headIv, picture);
		}else
			headIv.setImageResource(R.drawable.n_head);
		if(attachment!=null&&!attachment.equals("")&&!attachment.equals("null")){
			photoIv.setVisibility(View.VISIBLE);
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(photoIv, attachment);
			// Opens the picture browser at position 0 with this single attachment URL.
			photoIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					starPictureBrowseActivity(0,attachment);
				}
			});
			showTv.setVisibility(View.VISIBLE);
		}else{
			photoIv.setVisibility(View.GONE);
			showTv.setVisibility(View.GONE);
		}
		
		// The labels follow the same joinType values that onClick branches on, so the text tells
		// the user what a tap will do.
		if(joinType==1)
			signBtn.setText(getActivity().getResources().getString(R.string.cancel_join));
		else if(joinType==2)
			signBtn.setText(getActivity().getResources().getString(R.string.det_invite));
		else
			signBtn.setText(getActivity().getResources().getString(R.string.apply));
		if(sex ==1)
			sexTv.setText(getActivity().getResources().getString(R.string.man));
		else if(sex == 2)
			sexTv.setText(getActivity().getResources().getString(R.string.woman));
		else
			sexTv.setText(getActivity().getResources().getString(R.string.unlimited));
		
	}
	
	/**
	 * Builds the detail URL from the id; for example id 42 gives the base path followed by 42.
	 */
	private void request(){
		try {
			if(wl != null){
				wl.acquire();
				// Turning reference counting off makes the single release in MyHandle free the
				// lock even if acquire ran more than once.
				wl.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		MyHandle handler = new MyHandle();
		StringBuffer sb = new StringBuffer("http://www.sports-app.example/sports-web/activity/");
		sb.append(id);
		new HttpConnection(handler).get(sb.toString(), null, null, getActivity());
	}
	
	/**
	 * getString and getInt throw when a key is missing, so a record lacking any field other than
	 * attachment jumps to the catch and initData is never called; attachment alone is tested with
	 * isNull so that a missing or null value becomes an empty string.
	 */
	private void parseJson(JSONObject object) {
		try {
			name = object.getString("nickname");
			sporttype = object.getString("sportName");
			title = object.getString("title");
			sex = object.getInt("sex");
			time = object.getString("createDate");
			sportTime = object.getString("beginTime");
			picture = object.getString("picture");
			if(object.isNull("attachment"))
				attachment = "";
			else
				attachment = object.getString("attachment");
			address = object.getString("address");
			joinType = object.getInt("joinType");
			userId = object.getInt("createBy");
			groupid = object.getString("groupId");
			payType = object.getInt("payType");
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing happens while groupid is empty, since every branch depends on a chat group.
		switch (v.getId()) {
		case R.id.btn_sign:
			if(!groupid.isEmpty()){
				if(joinType==1){
					cancelSign();
				}else if(joinType==2){
					Dialog dialog = new MyDialog(getActivity(), 
							getActivity().getResources().getString(R.string.is_scyy), 2, new MyDialog.OnMyDialgListener() {
						@Override
						public void onSureOnlistener(View view) {
							detInvite();
						}
					});
					dialog.show();
				}else{
					sign();
				}
			}
			break;
		}
	}
	
	/**
	 * 报名
	 */
	private void sign(){
		// Sends a JSON body built from the activity id and the stored user's id, authenticated
		// with the stored sid cookie and token. A code 200 reply relabels the button and joins the
		// chat group, 401 goes to login, and any other code is shown in a toast.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(getActivity(), "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(getActivity(), "tokenid"));
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getAddJoinJosn(id, GjtcUtils.getPreUser(getActivity()).getId()).toString(),"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://www.sports-app.example/sports-web/activity/user/create/";
		http.send(HttpRequest.HttpMethod.POST,url ,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result.toString());
					if(200 == object.getInt("code")){
						signBtn.setText(getActivity().getResources().getString(R.string.cancel_join));
						// joinType changes to 1 only once the chat join has succeeded on its
						// background thread, so the button acts as cancel only after that join.
						addGroup();
					}else if(401==object.getInt("code")) {
						startLoginActivity();
					}else{
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_code) + object.getInt("code"), 
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 取消报名
	 */
	private void cancelSign(){
		// Uses the same body as sign but sends DELETE to the cancel URL; on success the label
		// returns to apply and exitGroup resets joinType to 0 once the chat group has been left.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(getActivity(), "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(getActivity(), "tokenid"));
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getAddJoinJosn(id, GjtcUtils.getPreUser(getActivity()).getId()).toString(),"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://www.sports-app.example/sports-web/activity/user/cancel/";
		http.send(HttpRequest.HttpMethod.DELETE,url ,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result.toString());
					if(200 == object.getInt("code")){
						signBtn.setText(getActivity().getResources().getString(R.string.apply));
						exitGroup();
					}else if(401==object.getInt("code")) {
						startLoginActivity();
					}else{
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_code) + object.getInt("code"), 
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 删除或退出邀约
	 */
	private void detInvite(){
		// The body carries the group id and user id instead of the activity id; on code 200 the
		// chat group is deleted and the host activity closes.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(getActivity(), "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(getActivity(), "tokenid"));
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getGroupDelInViteJosn(groupid, 
					GjtcUtils.getPreUser(getActivity()).getId()).toString(),"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://www.sports-app.example/sports-web/activity/";
		http.send(HttpRequest.HttpMethod.DELETE,url,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result.toString());
					if(200 == object.getInt("code")){
						delGroup();
					}else if(401==object.getInt("code")) {
						startLoginActivity();
					}else{
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_code) + object.getInt("code"), 
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	
	/**
	 * joinGroup runs on a new thread because it blocks; a failure is only printed and joinType
	 * keeps its old value.
	 */
	private void addGroup(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().joinGroup(groupid);
					joinType = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();;
	}
	
	private void exitGroup(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().exitFromGroup(groupid);
					joinType = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 解散群组
	 */
	private void delGroup(){
		// finish runs only after exitAndDeleteGroup returns; if that call throws, the screen stays
		// open.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(groupid);
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 详情请求结果消息
	 */
	@SuppressLint("HandlerLeak") public class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.JSON_SUCCEED:
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// A reply code other than 200 leaves the views unfilled and shows nothing.
					if(object.getInt("code")==200){
						parseJson(object.getJSONObject("data"));
					}else{
						object.getInt("code");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each result case releases the lock taken in request.
				if(wl != null)
					wl.release();
				break;
			case HttpConnection.DID_START:
				if (wl != null)
					wl.release();
				break;
			case HttpConnection.DID_ERROR:
				if(wl != null)
					wl.release();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	}
	
	/**
	 * 跳转登录
	 */
	private void startLoginActivity(){
		// Clears the stored login data, closes the InviteFriendActivity and PersonalActivity
		// instances if they are set, opens login and closes the host activity.
		Intent intent=new Intent(getActivity(),LoginActivity.class);
		try {
			GjtcUtils.cleanData(getActivity());
			if(null != InviteFriendActivity.instance) 
				InviteFriendActivity.instance.finish();
			if(null != PersonalActivity.instance) 
				PersonalActivity.instance.finish();
			startActivity(intent);
			getActivity().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转图片大图
	 * @param postion
	 * @param data
	 */
	private void starPictureBrowseActivity(int postion,String data){
		// Passes the position as the id extra and the image URL as the data extra.
		Intent intent=new Intent(getActivity(),PictureBrowseActivity.class);
		try {
			intent.putExtra("id", postion);
			intent.putExtra("data", data);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
