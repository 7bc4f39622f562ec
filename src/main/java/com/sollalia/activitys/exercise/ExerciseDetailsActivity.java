/*
 * Shows the details of one sports project chosen by the "id" extra, and lets the user order,
 * cancel, pay, comment on and favorite it. initView binds the views and calls request, which sends
 * a GET through HttpConnection. MyHandle receives the reply, parseJson copies the "data" object
 * into fields, and initData renders them. The status string in state picks both the label of the
 * apply button and what onClick does with it, and isFavorited picks between collection and
 * cancelCollection. A 401 reply from any request sends the user to startLoginActivity, and
 * onResume and onActivityResult fetch the project again.
 */
package com.sollalia.activitys.exercise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.personal.ProCommentActivity;
import com.sollalia.activitys.personal.SendCommentActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks; onBack and onTrain take a View so that they can be bound as click
 * handlers.
 */
public class ExerciseDetailsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Shown until parseJson replaces it with the server's "name" value.
	 */
	private String name = "羽毛球";
	private TextView nameTv;//名称
	private TextView titleTv;//标题
	private TextView priceTv;//价格
	private TextView costDetailTv;//费用明细
	private TextView introductionTv;//推荐理由
	private TextView crowdsuitsTv;//目标人群
	private TextView goalTv;//训练目标
	private TextView coachNameTv;//训练名称
	private TextView solutionTv;//训练方案
	private TextView openTimeTv;//开课时间
	private TextView addressTv;//训练地点
	private Button applyBtn;//申请
	private TextView commentTv;//查看评论
	private ImageView collectionIv;//收藏
	/**
	 * Rendered in priceTv, passed to the order screen, and sent in the order body built by
	 * createOrder.
	 */
	private double price;
	private String introduction;
	private String goal;
	private String solution;
	private String coachName;
	private int coachId;
	private String address;
	private String crowdsuits;
	private String openTime;
	/**
	 * Taken from the intent extra "id", which defaults to 0, and used in the detail URL and in
	 * every request body.
	 */
	private int id;
	/**
	 * Together with joinNum, gates ordering in onClick; for example, a limit of 20 with 20 joined
	 * shows a toast instead of creating an order.
	 */
	private int studentsLimit;//限制人数
	private int joinNum;//已经报名人数
	/**
	 * Assigned only when the reply has "priceDetail", so it stays null if that key never arrives.
	 */
	private String costDetails;//费用明细
	/**
	 * Starts at 0, so no heart image is set and a tap on the icon does nothing until the server
	 * sends 1 or 2.
	 */
	private int isFavorited;//1为取消收藏 2 为收藏
	/**
	 * The server's "status" value compared as a string ("4" to "12") in initData and onClick.
	 */
	private String state;
	/**
	 * Static reference set in onCreate so that other screens can reach this activity.
	 */
	public static ExerciseDetailsActivity instance = null;
	
	private PowerManager pm;
	/**
	 * Partial wake lock acquired in request and released by MyHandle when a message arrives.
	 */
	private PowerManager.WakeLock wl;
	private Context mContext;
	private String TAG = "ExerciseDetailsActivity";
	private boolean DEBUG = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_details_activity);
		mContext = ExerciseDetailsActivity.this;
		instance = this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Must be created before initView, because initView may call request, which acquires this
		// lock.
		wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, TAG);
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		
		initView();
	}
	
	private void initView(){
		// A missing extra gives 0, so the fetch URL would end in "/0".
		id = getIntent().getIntExtra("id", 0);
		titleTv = (TextView) findViewById(R.id.tv_title);
		nameTv = (TextView) findViewById(R.id.tv_name);
		priceTv = (TextView) findViewById(R.id.tv_price);
		costDetailTv = (TextView) findViewById(R.id.tv_cost_details);
		introductionTv = (TextView) findViewById(R.id.tv_introduction);
		crowdsuitsTv = (TextView) findViewById(R.id.tv_crowdsuits);
		goalTv = (TextView) findViewById(R.id.tv_target);
		coachNameTv = (TextView) findViewById(R.id.tv_train_name);
		solutionTv = (TextView) findViewById(R.id.tv_plan);
		openTimeTv = (TextView) findViewById(R.id.tv_open_time);
		addressTv = (TextView) findViewById(R.id.tv_address);
		applyBtn = (Button) findViewById(R.id.btn_apply);
		commentTv = (TextView) findViewById(R.id.tv_comment);
		collectionIv = (ImageView) findViewById(R.id.iv_collection);
		
		applyBtn.setOnClickListener(this);
		commentTv.setOnClickListener(this);
		collectionIv.setOnClickListener(this);
		titleTv.setText(mContext.getResources().getString(R.string.activity_details));
		
		// When the screen first appears, onResume runs after onCreate and also calls request, so
		// both calls fetch if the network is up.
		if(GjtcUtils.isNetworkAvailable(mContext)){
			request();
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called only from parseJson once every required key has been read, so all fields reflect the
	 * latest reply.
	 */
	private void initData(){
		if(DEBUG) Log.d(TAG, "costDetails:"+costDetails);
		// org.json returns the text "null" for a JSON null, so both a missing value and a JSON
		// null show the not-available text.
		if(costDetails == null || "null".equals(costDetails)){
			costDetailTv.setText(mContext.getResources().getString(R.string.cost_details)
					+mContext.getResources().getString(R.string.not_available));
		}else{
			costDetailTv.setText(mContext.getResources().getString(R.string.cost_details)+costDetails);
		}
		// Unlike the other optional fields, an empty plan string also counts as absent; "".equals
		// is checked first and does not fail on null.
		if(!"".equals(solution) && solution != null && !"null".equals(solution)){
			solutionTv.setText(mContext.getResources().getString(R.string.programme)+solution);
		}else{
			solutionTv.setText(mContext.getResources().getString(R.string.programme)
					+mContext.getResources().getString(R.string.not_available));
		}
		if(address == null || "null".equals(address)){
			addressTv.setText(mContext.getResources().getString(R.string.address)+"   "
					+mContext.getResources().getString(R.string.not_available));
		}else{
			addressTv.setText(mContext.getResources().getString(R.string.address)+"   "+address);
		}
		nameTv.setText(name);
		// String.valueOf on a double always shows a decimal part; for example, 120 becomes
		// "120.0".
		priceTv.setText(mContext.getResources().getString(R.string.price)+String.valueOf(price));
		introductionTv.setText(introduction);
		crowdsuitsTv.setText(crowdsuits);
		goalTv.setText(goal);
		coachNameTv.setText(mContext.getResources().getString(R.string.train_name)+"   "+coachName);
		openTimeTv.setText(mContext.getResources().getString(R.string.open_time)+"   "+openTime);
		// The button is made visible only after data has arrived.
		applyBtn.setVisibility(View.VISIBLE);
		// States 8 and 9 share one label; a state outside 4 to 12 leaves the button text as it
		// was.
		if("4".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.apply));
		}else if("5".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.reimburse));
		}else if("6".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.payment));}
		else if("7".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.refund_of));}
		else if("8".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.underway));}
		else if("9".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.underway));}
		
		else if("10".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.end_on));
		}else if("11".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.no_comments));
		}else if("12".equals(state)){
			applyBtn.setText(mContext.getResources().getString(R.string.have_comments));
		}
		// 1 means the project is currently a favorite, so the icon offers removal; 2 means it is
		// not a favorite.
		if(1==isFavorited){
			collectionIv.setImageResource(R.drawable.n_heart_del);
		}else if(2==isFavorited){
			collectionIv.setImageResource(R.drawable.n_heart);
		}
	}
	
	/**
	 * Fetches the project asynchronously; the result arrives as messages to a new MyHandle.
	 */
	private void request() {
		try{
			if(wl != null){
				wl.acquire();
				// Reference counting is turned off after the first acquire, so one release frees
				// the lock even if several fetches acquired it.
				wl.setReferenceCounted(false);
			}
			MyHandle handler = new MyHandle();
			// 设置请求参数
			String url = "http://www.sports-portal.example/sports-web/project";
			StringBuffer sb = new StringBuffer(url);
			// For example, id 15 yields ".../project/15".
			sb.append("/"+id);
			
			// 以GET方法请求Json
			new HttpConnection(handler).get(sb.toString(), null, null, mContext);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_comment:
			starProCommentActivity();
			break;
		case R.id.iv_collection:
			// Toggles the favorite; the request that is sent depends on the current value, and any
			// value other than 1 or 2 does nothing.
			if(1==isFavorited){
				cancelCollection();
			}else if(2==isFavorited){
				collection();
			}
			
			break;
		case R.id.btn_apply:
			// Only states 4, 5, 6 and 11 have a tap action; for the other states the button is
			// only a label.
			if("4".equals(state)){
				if(DEBUG)Log.d(TAG, "studentsLimit:"+studentsLimit+" joinNum:"+joinNum);
				// Equal counts also block ordering, so the last free seat is taken when joinNum
				// reaches studentsLimit.
				if(studentsLimit<=joinNum){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.please_sign_other_plan), Toast.LENGTH_SHORT).show();
				}else{
					createOrder();
				}
			}else if("5".equals(state)){
				cancelOrder();
			}else if("6".equals(state)){
				starExerciseOrderActivity();
			}else if("11".equals(state)){
				starSendCommentActivity();
			}
			break;
			
		}
	}
	/**
	 * Adds the project to the favorites with a POST that carries the stored session cookie and
	 * token. On code 200 it flips isFavorited to 1 and updates the icon locally without fetching
	 * again. If the body cannot be built, the exception is swallowed and the request is sent
	 * without a body.
	 */
	private void collection(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getCollectionJson(GjtcUtils.getPreUser(mContext).getId(), 1, id).toString()));
		} catch (Exception e) {}
		String url = "http://www.sports-portal.example/sports-web/user/favorite";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(DEBUG) Log.d(TAG, "onFailure:"+arg0.getMessage()+" arg1:"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(DEBUG) Log.d(TAG, "onSuccess:"+arg0.result.toString());
				try {
					JSONObject jsonObject = new JSONObject(
							arg0.result.toString());
					if (200 == jsonObject.getInt("code")) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.collection_succuc_tips), Toast.LENGTH_LONG).show();
						collectionIv.setImageResource(R.drawable.n_heart_del);
						isFavorited = 1;
					}else if (401 == jsonObject.getInt("code")) {
						startLoginActivity();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Mirror of collection: it sends the same body as a DELETE to the same URL, and on code 200 it
	 * sets isFavorited to 2 and shows the plain heart.
	 */
	private void cancelCollection(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getCollectionJson(GjtcUtils.getPreUser(mContext).getId(), 1, id).toString()));
		} catch (Exception e) {}
		String url = "http://www.sports-portal.example/sports-web/user/favorite";
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(DEBUG) Log.d(TAG, "onFailure:"+arg0.getMessage()+" arg1:"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(DEBUG) Log.d(TAG, "onSuccess:"+arg0.result.toString());
				try {
					JSONObject jsonObject = new JSONObject(
							arg0.result.toString());
					if (200 == jsonObject.getInt("code")) {
						 Toast.makeText(mContext, mContext.getResources().getString(R.string.cencal_collection_succuc_tips), Toast.LENGTH_LONG).show();
						collectionIv.setImageResource(R.drawable.n_heart);
						isFavorited = 2;
					}else if (401 == jsonObject.getInt("code")) {
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Cancels the order with a DELETE. On code 200 it resets state to "4" and the label to apply,
	 * so the next tap creates a new order rather than cancelling again.
	 */
	private void cancelOrder(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getCancelOrderJson(GjtcUtils.getPreUser(mContext).getId(), id, 1, 3).toString()));
		} catch (Exception e) {}
		String url = "http://www.sports-portal.example/sports-web/project/order";
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(DEBUG) Log.d(TAG, "onFailure:"+arg0.getMessage()+" arg1:"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(DEBUG) Log.d(TAG, "onSuccess:"+arg0.result.toString());
				try {
					JSONObject jsonObject = new JSONObject(
							arg0.result.toString());
					if (200 == jsonObject.getInt("code")) {
						state = "4";
						applyBtn.setText(mContext.getResources().getString(R.string.apply));
					}else if (401 == jsonObject.getInt("code")) {
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reached only through onTrain; passes the coachId that was read from the last reply.
	 */
	private void starTrainDetailsActivity(){
		try{
			if(DEBUG) Log.d(TAG, "coachId:"+coachId);
			Intent intent = new Intent(mContext,TrainDetailsActivity.class);
			intent.putExtra("coachId", coachId);
			startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Opens the order screen with request code 1. onActivityResult fetches again when that screen
	 * returns result code 1 or 2, which refreshes state after payment.
	 */
	private void starExerciseOrderActivity(){
		try{
			if(DEBUG) Log.d(TAG, "name:"+name+" price:"+price+" id:"+id+" openTime:"+openTime);
			Intent intent = new Intent(mContext, ExerciseOrderActivity.class);
			intent.putExtra("price", price);
			intent.putExtra("id", id);
			intent.putExtra("projectName", name);
			intent.putExtra("openTime", openTime);
			startActivityForResult(intent,1);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void starProCommentActivity(){
		try{
			Intent intent =new Intent(mContext, ProCommentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void starSendCommentActivity(){
		try{
			Intent intent =new Intent(mContext, SendCommentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor inside request, which runs from lifecycle
	 * callbacks, so handleMessage runs on the main thread and may update views.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.JSON_SUCCEED:// JSON received
				if(DEBUG) Log.d(TAG, "JSON_SUCCEED:"+msg.obj.toString());
				try {
					// Only code 200 with a non-null "data" updates the screen; any other code
					// except 401 is ignored here.
					JSONObject ject = new JSONObject(msg.obj.toString());
					if(ject.getInt("code") == 200){
						if(!ject.isNull("data")){
							parseJson(ject.getJSONObject("data"));
						}
					}else if(ject.getInt("code") == 401){
						startLoginActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The lock is released on every success path, whatever the code in the reply.
				if(wl != null)wl.release();
				break;
			// Releasing at start means the lock is held only until HttpConnection reports that the
			// request began.
			case HttpConnection.DID_START:
				if(wl != null)wl.release();
				
				break;
			// The error toast is shown for every DID_ERROR message; msg.obj is read only for
			// logging.
			case HttpConnection.DID_ERROR:// server error
				if(wl != null)wl.release();
				if(DEBUG) Log.d(TAG, "content:"+msg.obj.toString());
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * getString, getInt and getDouble throw on a missing key, which skips initData and leaves the
	 * screen unchanged. "priceDetail" is the only optional key.
	 */
	private void parseJson(JSONObject dataObject){
		try{
			name = dataObject.getString("name");
			price = dataObject.getDouble("price");
			introduction = dataObject.getString("introduction");
			goal = dataObject.getString("goal");
			solution = dataObject.getString("plan");
			coachName = dataObject.getString("coachName");
			coachId = dataObject.getInt("coachId");
			address = dataObject.getString("address");
			crowdsuits = dataObject.getString("target");
			openTime = dataObject.getString("beginTime");
			isFavorited = dataObject.getInt("isFavorited");
			state = dataObject.getString("status");
			studentsLimit = dataObject.getInt("studentsLimit");
			joinNum = dataObject.getInt("joinNum");
			if(dataObject.has("priceDetail")){
				costDetails = dataObject.getString("priceDetail");
			}
			initData();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles an expired session: it clears the stored login data, finishes the exercise and
	 * personal screens through their static instances, opens login, and closes this screen.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (ExerciseFragment.instance != null) {
				ExerciseFragment.instance.finish();
			}
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			this.startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1){
			if(GjtcUtils.isNetworkAvailable(mContext)){
				request();
			}else{
				Toast.makeText(mContext, R.string.open_the_network, Toast.LENGTH_LONG).show();
			}
			
		}else if(resultCode == 2){
			if(GjtcUtils.isNetworkAvailable(mContext)){
				request();
			}else{
				Toast.makeText(mContext, R.string.open_the_network, Toast.LENGTH_LONG).show();
			}
			
		}
	} 
	
	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(DEBUG)Log.d(TAG, "onResume");
		if(GjtcUtils.isNetworkAvailable(mContext)){
			request();
		}
	}
	
	/**
	 * Creates an order with a POST of the user id, price and project id. On code 200 it opens the
	 * order screen; on any other code except 401 it shows the server's "message" text. If that key
	 * is absent, the JSON exception is caught and nothing is shown.
	 */
	private void createOrder(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getProOrderJson(GjtcUtils.getPreUser(mContext).getId(),
					1, price, 1,id,0,null).toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://www.sports-portal.example/sports-web/project/order";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(DEBUG) Log.d(TAG, "onFailure:"+arg0.getMessage()+" arg1:"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(
							arg0.result.toString());
					if (200 == jsonObject.getInt("code")) {
						starExerciseOrderActivity();
					}else if (401 == jsonObject.getInt("code")) {
						startLoginActivity();
					}else{
						Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
					}
		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	// 跳转教练详细
	public void onTrain(View view) {

		// coachId stays 0 until the first successful parseJson, so a tap before the data arrives
		// passes 0.
		starTrainDetailsActivity();
	}
	
}
