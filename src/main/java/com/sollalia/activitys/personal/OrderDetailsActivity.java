/*
 * Shows one project order loaded from the server and lets the user act on it. request() builds a
 * GET URL from the intent's id and orderId and passes it to HttpConnection. MyHandle receives the
 * reply, parseJson copies the "data" object into fields, and initData writes those fields into
 * views and picks the button label. onClick reads the same fields to choose between toggling the
 * favorite, cancelling, checking payment state or opening the order screen. Each server action
 * sends session headers and opens login on a 401.
 */
package com.sollalia.activitys.personal;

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
import com.sollalia.activitys.exercise.ExerciseFragment;
import com.sollalia.activitys.exercise.ExerciseOrderActivity;
import com.sollalia.activitys.exercise.TrainDetailsActivity;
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

import java.util.Map;

import net.sourceforge.simcpux.WxUtil;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the apply button, the comment link and the heart icon registered
 * in initView.
 */
public class OrderDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Project id from the intent extra "id", 0 if absent. It goes into the load URL, the favorite,
	 * cancel and order bodies, and the extras for child screens.
	 */
	private int id;
	/**
	 * Used as shown text and as the order screen's projectName until parseJson replaces it with
	 * the server's "name".
	 */
	private String name = "羽毛球";
	private double price;
	private String costDetails;
	private String introduction;
	private String crowdsuits;
	private String goal;
	private String solution;
	private String coachName;
	private int coachId;
	private String address;
	/**
	 * The value 1 or 2 picks the heart icon and decides whether a tap removes (1) or adds (2) the
	 * favorite. Any other value leaves the icon unchanged and makes the tap do nothing.
	 */
	private int isFavorited;
	private String openTime;
	private int studentsLimit;
	private int joinNum;
	
	private TextView titleTv;
	private TextView nameTv;
	private TextView priceTv;
	private TextView costDetailTv;
	private TextView introductionTv;
	private TextView crowdsuitsTv;
	private TextView goalTv;
	private TextView coachNameTv;
	private TextView solutionTv;
	private TextView openTimeTv;
	private TextView addressTv;
	private Button applyBtn;
	private TextView commentTv;
	private ImageView collectionIv;
	
	private Context mContext;
	/**
	 * Written only when the response has a "payType" key, and JSON null becomes 0. In the refund
	 * path, 2 routes a tap to queryOrder and any other value to cancelOrder.
	 */
	private int payType;
	/**
	 * Copied from the server's "dateFlag". It only matters while orderStatus is "1", where it
	 * picks the button label, and only "1" makes a tap act.
	 */
	private String state;
	/**
	 * Order code from "orderCode". queryOrder is only reached when this is non-null, and
	 * verificationRequest sends it back. It stays null if no response ever carried the key.
	 */
	private String out_trade_no;
	/**
	 * Status string from the server. It drives both the apply button's label in initData and its
	 * action in onClick.
	 */
	private String orderStatus;
	private PowerManager pm;
	/**
	 * Partial wake lock held from request() until MyHandle gets the first message for that load.
	 */
	private PowerManager.WakeLock wl;
	private String TAG = OrderDetailsActivity.class.getSimpleName();
	/**
	 * Gates all debug logging in this class; with false, none of the Log.d calls run.
	 */
	private boolean DEBUG = false;
	/**
	 * Defaults to -1 when the extra is missing, so the load URL then ends in "?orderId=-1".
	 */
	private int orderId;
	/**
	 * Static handle to the latest created screen, assigned in onCreate.
	 */
	public static OrderDetailsActivity instance = null;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_details_activity);
		mContext = this;
		instance = this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Created once per screen and reused by every request() call.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		initView();
	}
	
	private void initView(){
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		// The project id and the order id are separate extras, and both go into the load URL.
		orderId = intent.getIntExtra("orderId", -1);
		titleTv = (TextView)findViewById(R.id.tv_title);
		nameTv = (TextView)findViewById(R.id.tv_name);
		priceTv = (TextView)findViewById(R.id.tv_price);
		costDetailTv = (TextView)findViewById(R.id.tv_cost_details);
		introductionTv = (TextView)findViewById(R.id.tv_introduction);
		crowdsuitsTv = (TextView)findViewById(R.id.tv_crowdsuits);
		goalTv = (TextView)findViewById(R.id.tv_target);
		coachNameTv = (TextView)findViewById(R.id.tv_train_name);
		solutionTv = (TextView)findViewById(R.id.tv_plan);
		openTimeTv = (TextView)findViewById(R.id.tv_open_time);
		addressTv = (TextView)findViewById(R.id.tv_address);
		applyBtn = (Button)findViewById(R.id.btn_apply);
		commentTv = (TextView)findViewById(R.id.tv_comment);
		collectionIv = (ImageView)findViewById(R.id.iv_collection);
		
		applyBtn.setOnClickListener(this);
		commentTv.setOnClickListener(this);
		collectionIv.setOnClickListener(this);
		
		titleTv.setText(mContext.getResources().getString(R.string.order_details));
		// onResume runs after onCreate as well. With the network up, the first show therefore
		// calls request() twice, once here and once there.
		if(GjtcUtils.isNetworkAvailable(mContext)){
			request();	
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();	
		}
	}
	
	private void initData(){
		// org.json's getString turns a JSON null into the text "null", so that text is treated the
		// same as a missing value.
		if(!(costDetails == null) && !"null".equals(costDetails)){
			costDetailTv.setText(costDetails);
		}else{
			costDetailTv.setText(mContext.getResources().getString(R.string.not_available));
		}
		nameTv.setText(name);
		priceTv.setText(String.valueOf(price));
		introductionTv.setText(introduction);
		crowdsuitsTv.setText(crowdsuits);
		goalTv.setText(goal);
		coachNameTv.setText(mContext.getResources().getString(R.string.train_name)+"   "+coachName);
		openTimeTv.setText(mContext.getResources().getString(R.string.open_time)+"   "+openTime);
		if(!(address == null) && !"null".equals(address)){
			addressTv.setText(mContext.getResources().getString(R.string.address)+"   "+address);
		}else{
			addressTv.setText(mContext.getResources().getString(R.string.address)+"   "+mContext.getResources().getString(R.string.not_available));
		}
		// The plan also counts as missing when it is empty. Either way the "programme" prefix is
		// shown, followed by the not-available text.
		if(!"".equals(solution) && !(solution == null) && !"null".equals(solution)){
			solutionTv.setText(mContext.getResources().getString(R.string.programme)+solution);
		}else{
			solutionTv.setText(mContext.getResources().getString(R.string.programme)+mContext.getResources().getString(R.string.not_available));
		}
		
		applyBtn.setVisibility(View.VISIBLE);

		// A status outside "0" to "4", or status "1" with a state outside "1" to "3", keeps
		// whatever label the button already had.
		if("0".equals(orderStatus)){
			applyBtn.setText("订单已取消");
		}else if("1".equals(orderStatus)){
			if("1".equals(state)){
				applyBtn.setText(mContext.getResources().getString(R.string.reimburse));
			}else if("2".equals(state)){
				applyBtn.setText(mContext.getResources().getString(R.string.have_pay));
			}else if("3".equals(state)){
				applyBtn.setText(mContext.getResources().getString(R.string.have_pay));
			}
		}else if("2".equals(orderStatus)){
			applyBtn.setText(mContext.getResources().getString(R.string.payment));
		}else if("3".equals(orderStatus)){//退款中
			applyBtn.setText(mContext.getResources().getString(R.string.refund_of));
		}else if("4".equals(orderStatus)){//已退款
			applyBtn.setText(mContext.getResources().getString(R.string.have_refunded));
		}
		
		// Values other than 1 or 2 keep the current icon, which on first load is the one from the
		// layout.
		if(1 == isFavorited){
			collectionIv.setImageResource(R.drawable.n_heart_del);
		}else if(2 == isFavorited){
			collectionIv.setImageResource(R.drawable.n_heart);
		}
	}

	private void request(){
		try {
			if (wl != null) {
				// Acquire comes first, then reference counting is turned off. After that, one
				// release() frees the lock however many acquire() calls came before.
				wl.acquire();
				wl.setReferenceCounted(false);
			}
			MyHandle handler = new MyHandle();
			String url = "http://api.example/sports-web/project";
			StringBuffer sb = new StringBuffer(url);
			sb.append("/" + id);
			sb.append("?orderId=" + orderId);
			// The reply arrives as messages to the handler. A handler created here, on the main
			// thread, runs handleMessage on the main thread too.
			new HttpConnection(handler).get(sb.toString(), null, null, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	public class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The lock is released once the request reports it has started. The error and success
			// cases call release again.
			case HttpConnection.DID_START:
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.DID_ERROR:
				if (wl != null) {
					wl.release();
				}
				if(DEBUG) Log.d(TAG, "content:"+ msg.obj.toString());
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;
			case HttpConnection.JSON_SUCCEED:
				if(DEBUG) Log.d(TAG, "JSON_SUCCEED:"+ msg.obj.toString());
				try {
					JSONObject ject = new JSONObject(msg.obj.toString());
					// A 200 with a non-null "data" is parsed. A 200 with null data changes
					// nothing, a 401 clears the session through startLoginActivity, and other
					// codes are ignored.
					if(ject.getInt("code") == 200){
						if(!ject.isNull("data")){
							parseJson(ject.getJSONObject("data"));
						}
					}else{
						if(ject.getInt("code") == 401){
							startLoginActivity();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (wl != null) {
					wl.release();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comment:
			starProCommentActivity();
			break;
		case R.id.iv_collection:
			// Whichever request is sent, isFavorited and the icon only change after the server
			// answers 200.
			if(1 == isFavorited){
				cancelCollection();
			}else if(2 == isFavorited){
				collection();
			}
			break;
		case R.id.btn_apply:
			// Example: orderStatus "1", state "1", payType 2 and an order code present go to
			// queryOrder. The same case with payType 1 or 0 goes to cancelOrder. Status "2" opens
			// the order screen, and every other combination does nothing.
			if("1".equals(orderStatus)){
				if("1".equals(state)){
					if(1 == payType){
						cancelOrder();
					}else if(2 == payType){
						if(out_trade_no != null){
							queryOrder();
						}else{
							Toast.makeText(mContext, mContext.getResources().getString(R.string.order_not_exit), Toast.LENGTH_SHORT).show();
						}
					}else{
						cancelOrder();
					}
				}
			}else if("2".equals(orderStatus)){
				starExerciseOrderActivity();
			}
			break;
		default:
			break;
		}
	}
	
	private void collection(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		// Session id and token come from stored preferences. The same two headers are attached by
		// every request to the project server in this class.
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		try {
			// If building the body throws, the exception is swallowed and the POST is still sent
			// with no body.
			params.setBodyEntity(new StringEntity(JsonUtils.getCollectionJson(GjtcUtils.getPreUser(mContext).getId(), 1, id).toString()));
		} catch (Exception e1) {
		}
		String url = "http://api.example/sports-web/user/favorite";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(DEBUG) Log.d(TAG, "onFailure:"+arg0.getMessage()+" arg1:"+arg1);
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(DEBUG) Log.d(TAG, "onSuccess:"+arg0.result.toString());
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					// Icon and flag change together, so the next tap on the heart sends the DELETE
					// in cancelCollection.
					if(200 == jsonObject.getInt("code")){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.collection_succuc_tips), Toast.LENGTH_LONG).show();
						collectionIv.setImageResource(R.drawable.n_heart_del);
						isFavorited = 1;
					}else if(401 == jsonObject.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void cancelCollection(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		try {
			// Same user, 1 and project id body as collection. Only the HTTP method (DELETE here,
			// POST there) tells the two apart.
			params.setBodyEntity(new StringEntity(JsonUtils.getCollectionJson(GjtcUtils.getPreUser(mContext).getId(), 1, id).toString()));
		} catch (Exception e1) {
		}
		String url = "http://api.example/sports-web/user/favorite";
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(DEBUG) Log.d(TAG, "onFailure:"+arg0.getMessage()+" arg1:"+arg1);
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(DEBUG) Log.d(TAG, "onSuccess:"+arg0.result.toString());
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					if(200 == jsonObject.getInt("code")){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.cencal_collection_succuc_tips), Toast.LENGTH_LONG).show();
						collectionIv.setImageResource(R.drawable.n_heart);
						// Setting 2 makes the next tap on the heart call collection again.
						isFavorited = 2;
					}else if(401 == jsonObject.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void cancelOrder(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		try {
			// Body built from the user id, the project id and the constants 1 and 3 passed to
			// JsonUtils.getCancelOrderJson.
			params.setBodyEntity(new StringEntity(JsonUtils.getCancelOrderJson(GjtcUtils.getPreUser(mContext).getId(), id, 1, 3).toString()));
		} catch (Exception e1) {
		}
		String url = "http://api.example/sports-web/project/order";
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(DEBUG) Log.d(TAG, "onFailure:"+arg0.getMessage()+" arg1:"+arg1);
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(DEBUG) Log.d(TAG, "onSuccess:"+arg0.result.toString());
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					if(200 == jsonObject.getInt("code")){
						// Only the label changes here. orderStatus and state keep their loaded
						// values until the next request() refreshes them, so a tap still follows
						// the old branch.
						applyBtn.setText("待退款中");
					}else if(401 == jsonObject.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Opens the coach screen with the coachId that parseJson loaded. Before the first successful
	 * load that id is 0.
	 */
	public void onTrain(View view){
		starTrainDetailsActivity();
	}
	
	private void starTrainDetailsActivity(){
		try {
			if(DEBUG) Log.d(TAG, "coachId:"+coachId);
			Intent intent = new Intent(mContext,TrainDetailsActivity.class);
			intent.putExtra("coachId", coachId);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void starExerciseOrderActivity(){
		try {
			if(DEBUG) Log.d(TAG, "name:"+name+" price:"+price+" id:"+id+" openTime:"+openTime);
			Intent intent = new Intent(mContext,ExerciseOrderActivity.class);
			intent.putExtra("price", price);
			intent.putExtra("id", id);
			intent.putExtra("projectName", name);
			intent.putExtra("openTime", openTime);
			// Request code 1 is set, but onActivityResult checks only resultCode, not requestCode.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void starProCommentActivity(){
		try {
			Intent intent = new Intent(mContext,ProCommentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void starSendCommentActivity(){
		try {
			Intent intent = new Intent(mContext,SendCommentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each get call throws if its key is missing or has the wrong type. That skips initData, so
	 * the views keep their previous text while fields set before the failure hold new values.
	 */
	private void parseJson(JSONObject dataObject){
		try {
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
			state = dataObject.getString("dateFlag");
			studentsLimit = dataObject.getInt("studentsLimit");
			joinNum = dataObject.getInt("joinNum");
			orderStatus = dataObject.getString("orderStatus");
			// orderCode, payType and priceDetail are optional. When one is absent, its field keeps
			// the value from an earlier load.
			if(dataObject.has("orderCode")){
				out_trade_no = dataObject.getString("orderCode");
			}
			if(dataObject.has("payType")){
				if(!dataObject.isNull("payType")){
					payType = dataObject.getInt("payType");
				}else{
					payType = 0;
				}
			}
			if(dataObject.has("priceDetail")){
				costDetails = dataObject.getString("priceDetail");
			}
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls GjtcUtils.cleanData, finishes the exercise and personal screens if they exist, opens
	 * login and closes this screen. Only ActivityNotFoundException is caught.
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
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1 and 2 both reload the order, but only when the network is available. Any
		// other result code is ignored.
		if (resultCode == 1) {
			if (GjtcUtils.isNetworkAvailable(mContext)) {
				request();
			} else {
				Toast.makeText(mContext, R.string.open_the_network,Toast.LENGTH_LONG).show();
			}
		}else if(resultCode == 2){
			if (GjtcUtils.isNetworkAvailable(mContext)) {
				request();
			} else {
				Toast.makeText(mContext, R.string.open_the_network,Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void onBack(View view){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(DEBUG) Log.d(TAG, "onResume");
		// Unlike initView, this path shows no toast when offline.
		if (GjtcUtils.isNetworkAvailable(mContext)) {
			request();
		}
	}
	
	/**
	 * POSTs a new order for the loaded price and project id. A 200 then opens the order screen the
	 * same way the apply button does.
	 */
	private void createOrder() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie",
				GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token",
				GjtcUtils.getTokenPre(mContext, "tokenid"));

		try {
			// The user id, constants and loaded price go into JsonUtils.getProOrderJson. A failure
			// here is printed and the POST is still sent.
			params.setBodyEntity(new StringEntity(JsonUtils.getProOrderJson(
					GjtcUtils.getPreUser(mContext).getId(), 1, price, 1, id, 0, null).toString()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String url = "http://api.example/sports-web/project/order";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (DEBUG)
							Log.d(TAG, "onFailure:" + arg0.getMessage()
									+ " arg1:" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result.toString());
							if (200 == jsonObject
									.getInt("code")) {
								starExerciseOrderActivity();
							} else if (401 == jsonObject
									.getInt("code")) {
								startLoginActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Asks the payment provider's order-query endpoint about out_trade_no, with a body built by
	 * WxUtil.genOrderCode. None of the session headers used for the project server are sent here.
	 */
	private void queryOrder(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Accept", "application/json");
		params.addHeader("Content-type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(WxUtil.genOrderCode(out_trade_no)));
		} catch (Exception e1) {
		}
		String url = "https://api.mch.weixin.qq.com/pay/orderquery";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result.toString();
					// The reply is XML and is decoded into a key/value map before trade_state is
					// checked.
					Map<String, String> resuleMap = WxUtil.decodeXml(result);
					if(resuleMap != null){
						// SUCCESS passes the reported total_fee on to verificationRequest, and
						// REFUND shows the provider's description. Any other state does nothing
						// visible.
						if("SUCCESS".equals(resuleMap.get("trade_state"))){
							verificationRequest(resuleMap.get("total_fee"));
						}else if("REFUND".equals(resuleMap.get("trade_state"))){
							Toast.makeText(mContext, resuleMap.get("trade_state_desc").toString(), Toast.LENGTH_SHORT).show();
						}
					}
					if (DEBUG){
						Log.d(TAG, "onSuccess:"+result);
						Log.d(TAG, "decodeXml:"+resuleMap.toString());
						Log.d(TAG, "trade_state:"+(String)resuleMap.get("trade_state"));
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				if (DEBUG)
					Log.d(TAG, "onFailure:"+e.getExceptionCode()+" s:"+s+" e:"+e.getMessage());
			}
		});
	}
	
	/**
	 * Sends orderCode, totleFee (the total_fee from queryOrder) and orderId as query-string
	 * parameters rather than as a body. On 200 it sets the same label as cancelOrder.
	 */
	private void verificationRequest(String totle_fee){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "text/json");
		params.addHeader("Cookie",
				GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token",
				GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		try {
			params.addQueryStringParameter("orderCode", out_trade_no);
			params.addQueryStringParameter("totleFee", totle_fee);
			// orderId is sent as text, so a missing extra goes out as "-1".
			params.addQueryStringParameter("orderId", String.valueOf(orderId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String url = "http://api.example/sports-web/project/pay/refund";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (DEBUG) Log.d(TAG, "onFailure:" + arg0.getMessage() + " arg1:" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (DEBUG) Log.d(TAG, "onSuccess:"+arg0.result.toString());
						try {
							JSONObject jsonObject = new JSONObject(arg0.result.toString());
							if (200 == jsonObject.getInt("code")) {
								applyBtn.setText("待退款中");
							}else if (401 == jsonObject.getInt("code")) {
								startLoginActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				});
	}
	
}
