/*
 * Shows one exercise category chosen by the "type" extra: it fetches the suggested plan and time
 * estimate over HTTP when the network is available, or loads the saved plan and cached estimate
 * otherwise. MyHandle passes a successful JSON reply to parseJsons, which caches the estimate,
 * stores plan entries and sport rows locally, and then reloads the plan list from local storage.
 * Starting the exercise, from onStar or from the tips popup, opens PreparationActivity with that
 * list in the "data" extra.
 */
package com.sollalia.activitys.sport.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.gj.test.R;
import com.sollalia.activitys.ui.SportStarActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.PlanInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleActivity extends BaseActivity {
	private Context mContext;
	private static final String TAG = "SingleActivity";
	private static final boolean DEBUG = false;
	/**
	 * Read from the intent with a default of 0; it selects the request query, the local plan
	 * lookup and the cached estimate, and a value of 2 blocks starting.
	 */
	private int type;
	private String name;
	private String estimate;
	private PowerManager.WakeLock wl;
	private PowerManager pm;
	private List<PlanInfo> planList = new ArrayList<PlanInfo>();
	
	private TextView titleTv;
	private TextView totalCommentTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_activity);
		mContext = this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		pm  = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		initView();
	}
	
	private void initView(){
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		type = intent.getIntExtra("type", 0);
		titleTv = (TextView)findViewById(R.id.tv_title);
		totalCommentTv = (TextView)findViewById(R.id.tv_total_comment);
		// Strips a fixed marker from the passed name before showing it as the title.
		titleTv.setText(name.replace("<\u8fdb\u5165>", ""));
		// Online, the data comes from the request; offline, a toast is shown and the saved plan
		// and cached estimate are used.
		if(GjtcUtils.isNetworkAvailable(mContext)){
			request();
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			planList = GjtcTestContract.getPlanDate(mContext,GjtcUtils.getPreUser(mContext).getUsername(), 0, type);
			estimate = GjtcUtils.getSingleTimesPre(mContext, type);
			totalCommentTv.setText(estimate);
		}
	}
	
	public void request(){
		try {
			if(wl != null){
				// Same wake-lock rule as elsewhere: reference counting is off, and MyHandle
				// releases the lock.
				wl.acquire();
				wl.setReferenceCounted(false);
			}
			Handler handler = new MyHandle();
			String url = "http://www.fitness-api.example/sports-web/user/item";
			StringBuffer  sb = new StringBuffer(url);
			// For type 3 the suffix is "/?type=3".
			sb.append("/?type="+type);
			new HttpConnection(handler).get(sb.toString(),"",null,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseJsons(JSONObject result){
		try {
			estimate = result.getString("estimate");
			// The estimate is cached per type so that offline visits can still show it.
			GjtcUtils.saveSingleTimesPre(mContext, type, estimate);
			// Read once before the loop: if no saved plan exists, every suggested exercise is
			// added; if one exists, none are added.
			List<PlanInfo> mList = GjtcTestContract.getPlanDate(mContext,GjtcUtils.getPreUser(mContext).getUsername(), 0, type);
			JSONArray array = result.getJSONArray("suggestExercises");
			for (int i = 0; i < array.length(); i++) {
				JSONObject ject = array.getJSONObject(i);
				String exerciseTime = ject.getString("exerciseTime");
				String exerciseQuantity = ject.getString("exerciseQuantity");
				int exerciseGroup = ject.getInt("exerciseGroup");
				String groupRest = ject.getString("groupRest");
				String exerciseIntencity = ject.getString("exerciseIntencity");
				String typeName = ject.getString("exerciseName");
				String typeDescription = ject.getString("exerciseDescription");
				int exerciseId = ject.getInt("exerciseId");
				String mediaUrl = ject.getString("mediaUrl");
				
				PlanInfo info = new PlanInfo();
				info.setExerciseQuantity(exerciseQuantity);
				info.setGroupRest(groupRest);
				info.setExerciseIntencity(exerciseIntencity);
				info.setTypeName(typeName);
				info.setTypeDescription(typeDescription);
				info.setExerciseId(exerciseId);
				info.setMediaUrl(mediaUrl);
				info.setExerciseTime(exerciseTime);
				info.setExerciseGroup(exerciseGroup);
				if(mList == null){
					GjtcTestContract.addPlanDate(mContext,GjtcUtils.getPreUser(mContext).getUsername(),0,type,info);
				}
				// A sport row is created for each exercise id that has none yet, keeping any
				// stored video path.
				String string = GjtcTestContract.getSportData(mContext, exerciseId).getTypeName();
				if(string ==null){
					GjtcTestContract.addSportData(mContext, exerciseId, typeName,"",mediaUrl);
				}
			}
			// planList is reloaded from storage, so online and offline visits use the same source.
			planList = GjtcTestContract.getPlanDate(mContext,GjtcUtils.getPreUser(mContext).getUsername(), 0, type);
			estimate = GjtcUtils.getSingleTimesPre(mContext, type);
			totalCommentTv.setText(estimate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class MyHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				if(wl != null){
					wl.release();
				}
				break;
			case HttpConnection.DID_ERROR:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				if(wl != null){
					wl.release();
				}
				break;
			case HttpConnection.DID_SUCCEED:
				if(wl != null){
					wl.release();
				}
				break;
			case HttpConnection.JSON_SUCCEED:
				// response body: {"code": ..., "data": {...}, "message": ...}
				try {
					JSONObject jectObject = new JSONObject(msg.obj.toString());
					int code = jectObject.getInt("code");
					if (code == 200) {
						if(!jectObject.isNull("data")){
							parseJsons(jectObject.getJSONObject("data"));
						}
					}else {
						Toast.makeText(mContext, jectObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void onBack(View v){
		finish();
	}
	
	public void onStar(View view){
		// Type 2 only shows the no-exercise toast; other types need a non-null plan list.
		if(type != 2){
			if (planList!= null) {
				starPreparationActivity();
			}
		}else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_exercise), Toast.LENGTH_LONG).show();
		}
	}
	
	private void starPreparationActivity(){
		try {
			// This opens the warm-up screen with the plan list in the "data" extra.
			Intent intent = new Intent(this,PreparationActivity.class);
			intent.putExtra("data", (Serializable)planList);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a full-screen, focusable tips popup; the background drawable together with outside
	 * touch lets touches outside close it.
	 */
	public void popupWindow() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.tipswindow, null);  
		final PopupWindow popWindow = new PopupWindow(popupView, 
				 ViewGroup.LayoutParams.MATCH_PARENT, 
				 ViewGroup.LayoutParams.MATCH_PARENT, true);
		 TextView contentTv = (TextView)popupView.findViewById(R.id.tipswindow_content_tv);
		 TextView titleTv = (TextView)popupView.findViewById(R.id.tipswindow_title_tv);
		 Button sureBtn = (Button)popupView.findViewById(R.id.tipswindow_sure_btn);
		 
		 titleTv.setText(getResources().getString(R.string.zbhd));
		 contentTv.setText(getResources().getString(R.string.warmup));
		 
		 popWindow.setBackgroundDrawable(new BitmapDrawable());  
		 popWindow.setOutsideTouchable(true);   
		 popWindow.setFocusable(true); 
		 popWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		 sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the warm-up screen opens.
				popWindow.dismiss();
				starPreparationActivity();
			}
		 });
	}
}
