/*
 * Shows the warm-up screen for one exercise, with its texts filled from a string-array resource
 * and its video played from a locally stored file when that file exists. When the file is missing,
 * the screen offers a download button instead. On creation it sends an HTTP request; MyHandle
 * parses the JSON reply into fields, records the exercise in the local sport table and refreshes
 * the view. Downloads go through DownloadMediaHandle, which shows percentage progress, writes the
 * saved path back to the table and starts looping playback. A partial wake lock is acquired before
 * each request and released from the handlers. The plan list received in the intent is passed
 * unchanged to SportStarActivity when the user starts exercising.
 */
package com.sollalia.activitys.sport.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.gj.test.R;
import com.sollalia.activitys.ui.SportStarActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.PlanInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PreparationActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private static final String TAG = "PreparationActivity";
	private static final boolean DEBUG = false;
	private String mediaUrl ;
	private String exerciseName ;
	private String exerciseQuantity ;
	private String exerciseTime ;
	private String exerciseDescription ;
	/**
	 * exerciseId stays 0 until a reply is parsed, so local lookups made before that use id 0.
	 */
	private int exerciseId;
	private int exerciseGroup;

	/**
	 * Playback position saved by onPause; -1 means there is nothing to restore, and onResume
	 * resets it to -1 after seeking.
	 */
	private int mPaused = -1;
	private PowerManager.WakeLock wl;
	private PowerManager pm;
	
	private TextView titleTv;
	private TextView exerciseNameTv;
	private TextView exerciseQuantityTv;
	private TextView exerciseGroupTv;
	private TextView exerciseTimeTv;
	private TextView exerciseDescriptionTv;
	private ProgressBar progressBar;
	private TextView videoDownTv;
	private ImageView videoDownIv;
	private VideoView videoView;
	  
	/**
	 * Replaced in initView by the list passed under the "data" extra, which becomes null if that
	 * extra is absent.
	 */
	private List<PlanInfo> planList = new ArrayList<PlanInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preparation_activity);
		mContext = this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		pm  = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running during network work while the screen may still
		// turn off.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		initView();
	}
	
	private void initView(){
		planList = (List<PlanInfo>)getIntent().getSerializableExtra("data");
		titleTv = (TextView)findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.zbhd));
		exerciseNameTv = (TextView)findViewById(R.id.tv_exerciseName);
		exerciseQuantityTv = (TextView)findViewById(R.id.tv_exerciseQuantity);
		exerciseGroupTv = (TextView)findViewById(R.id.tv_exerciseGroup);
		exerciseTimeTv = (TextView)findViewById(R.id.tv_exerciseTime);
		exerciseDescriptionTv = (TextView)findViewById(R.id.tv_exerciseDescription);
		videoDownTv = (TextView)findViewById(R.id.tv_video_down);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		videoView = (VideoView)findViewById(R.id.videoview);
		videoDownIv = (ImageView)findViewById(R.id.iv_video_down);
		videoDownIv.setOnClickListener(this);
		
		// initData runs before the request so the resource texts and any already-downloaded video
		// show at once; parseJsons calls it again when the reply arrives.
		initData();
		request();
	}
	
	public void request(){
		try {
			if(wl != null){
				wl.acquire();
				// With reference counting off, a single release frees the lock however many times
				// acquire ran; MyHandle releases it on start, error and success.
				wl.setReferenceCounted(false);
			}
			Handler handler = new MyHandle();
			String url = "http://www.fitness-api.example/sports-web/";
			StringBuffer  sb = new StringBuffer(url);
			// Replies are delivered as messages to MyHandle.
			new HttpConnection(handler).get(sb.toString(),"",null,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video_down:
			// The icon stays hidden during a download; DownloadMediaHandle shows it again on
			// error.
			videoDownIv.setVisibility(View.GONE);
			getMedia();
			break;

		default:
			break;
		}
	}
	
	private void getMedia(){
		// A null path does nothing, a path to a missing file starts a download, and an existing
		// file plays directly.
		String medUrl = GjtcTestContract.getSportData(mContext, exerciseId).getPath();
		if(medUrl != null){
			File videoFile = new File(medUrl);
			if(!videoFile.exists()){
				starDownVideo();
			}else{
				starVideo(medUrl);
			}
		}
	}
	
	private void parseJsons(JSONObject result){
		try {
			exerciseName = result.getString("exerciseName");
			exerciseQuantity = result.getString("exerciseQuantity");
			exerciseGroup = result.getInt("exerciseGroup");
			exerciseTime = result.getString("exerciseTime");
			exerciseDescription = result.getString("exerciseDescription");
			mediaUrl = result.getString("mediaUrl");
			
			exerciseId = result.getInt("exerciseId");
			
			// A row is added only when the lookup finds no name for this id, so an exercise
			// already stored keeps its saved path.
			if(GjtcTestContract.getSportData(mContext, exerciseId).getTypeName() == null){
				GjtcTestContract.addSportData(mContext, exerciseId, exerciseName,"",mediaUrl);
			}
			
			// Refreshes the texts and starts the local video if its file exists.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void starDownVideo(){
		try {
			if(wl != null){
				wl.acquire();
				wl.setReferenceCounted(false);
			}
			progressBar.setVisibility(View.VISIBLE);
			// Progress starts at 0% and DID_DOWNLOAD messages update it.
			videoDownTv.setText("0%");
			DownloadMediaHandle downloadMediaHandler = new DownloadMediaHandle();
			new HttpConnection(downloadMediaHandler).get(mediaUrl, null, null, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initData(){
		// Texts come from the zbhd_item array by index (0 time, 1 name, 2 quantity, 3 group, 4
		// description), so the array needs at least five entries; these assignments replace the
		// values parseJsons just set.
		String[] strings = mContext.getResources().getStringArray(R.array.zbhd_item);
		exerciseName = strings[1];
		exerciseQuantity = strings[2];
		exerciseTime = strings[0];
		exerciseDescription = strings[4];
		
		exerciseNameTv.setText(exerciseName);
		exerciseQuantityTv.setText(exerciseQuantity);
		exerciseGroupTv.setText(strings[3]);
		exerciseTimeTv.setText(exerciseTime);
		exerciseDescriptionTv.setText(exerciseDescription);
		
		// Only an existing file hides the download controls and plays; otherwise the download icon
		// stays available.
		String medUrl = GjtcTestContract.getSportData(mContext, exerciseId).getPath();
		if(medUrl != null){
			File videoFile = new File(medUrl);
			if(videoFile.exists()){
				videoDownTv.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				videoDownIv.setVisibility(View.GONE);
				starVideo(medUrl);
			}
		}
	}
	
	public void starVideo(String url){
		if(url != null){
			videoView.setVisibility(View.VISIBLE);
			videoDownTv.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			videoDownIv.setVisibility(View.GONE);
			
			// The controller is attached but hidden, so taps on the video control playback
			// instead.
			MediaController mediaco = new MediaController(mContext); 
			// The local path is parsed as it is, so the Uri still names the file.
			Uri uri = Uri.parse(url); 
			mediaco.setVisibility(View.GONE);
			videoView.setVideoURI(uri);
			videoView.setMediaController(mediaco);
			videoView.requestFocus();
		
			// tapping the video toggles between pause and play
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (videoView.isPlaying()) {
							videoView.pause();
						}else {
							videoView.start();
						}
						break;
					}
					// Returning false leaves the touch unconsumed so the view's own handling still
					// runs.
					return false;
				}
			});
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only once the player is prepared, then repeats.
					mp.start();
					mp.setLooping(true);
				}	
			});
		}
	}
	
	/**
	 * Stores the downloaded path in the row of the current exercise; with exerciseId 7 the
	 * selection is sportId=7.
	 */
	private void updateDataBase(String url){
		ContentValues cv = new ContentValues();
		cv.put("path", url);
		mContext.getContentResolver().update(GjtcTestContract.SPORT_URI, cv,
				"sportId"+"="+exerciseId, null);
	}
	
	/**
	 * Handles replies to the exercise request; each status message releases the wake lock.
	 */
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
				Toast.makeText(mContext, 
						mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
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
					// A code of 200 with non-null data goes to parseJsons; any other code shows
					// the server's message as a toast.
					JSONObject jectObject = new JSONObject(msg.obj.toString());
					int code = jectObject.getInt("code");
					if (code == 200) {
						if(!jectObject.isNull("data")){
							parseJsons(jectObject.getJSONObject("data"));
						}
					}else {
						Toast.makeText(mContext, 
								jectObject.getString("message"), Toast.LENGTH_SHORT).show();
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
	
	/**
	 * Handles download messages; each branch releases the wake lock only if it is still held.
	 */
	public class DownloadMediaHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HttpConnection.DID_START:
				if(wl != null&&wl.isHeld()){
					wl.release();
				}
				break;
			case HttpConnection.DID_ERROR:
				videoDownTv.setText(mContext.getResources().getString(R.string.please_try));
				progressBar.setVisibility(View.GONE);
				videoDownIv.setVisibility(View.VISIBLE);
				if(wl != null&&wl.isHeld()){
					wl.release();
				}
				break;
			case HttpConnection.DID_DOWNLOAD:
				// download progress in percent
				int currDownPercent = (Integer)msg.obj;
				videoDownTv.setText(currDownPercent+"%");
				if(wl != null&&wl.isHeld()){
					wl.release();
				}
				break;
			case HttpConnection.DOWNLOAD_SUCCEED:
				// download finished, obj holds the local file path
				String myPath = (String)msg.obj;
				// The path is saved before playback so that initData finds the file on later
				// visits instead of offering a download again.
				updateDataBase(myPath);
				starVideo(myPath);
				if(wl != null&&wl.isHeld()){
					wl.release();
				}
				break;
			case HttpConnection.JSON_SUCCEED:
				String obj = (String)msg.obj;
				if(wl != null&&wl.isHeld()){
					wl.release();
				}
				break;
			default:
				break;
			}
		}

		protected void dimissDialog() {
		}
	}
	
	//返回onBack
	public void onBack(View view){
		finish();
	}
	
	@Override  
    public void onDestroy() {  
       // Playback is stopped only if the video is currently playing.
       if (videoView!= null && videoView.isPlaying()) {  
    	   videoView.stopPlayback();  
        }  
        super.onDestroy();  
    }  
	
	@Override  
    public void onPause() {  
        if (videoView!= null) {  
            // The position is saved even when the video is already paused, so onResume can seek
            // back to it.
            mPaused = videoView.getCurrentPosition();  
            if (videoView.isPlaying()) {  
                videoView.pause();  
            }  
        }  
        super.onPause();  
    }  
	@Override  
    public void onResume() {  
        if (videoView!= null && mPaused >= 0) {  
            videoView.seekTo(mPaused);  
            mPaused = -1;  
        }  
        super.onResume();  
    } 
	//开始做运动
	public void onStar(View view){
		starSportStarActivity();
	}
	
	private void starSportStarActivity(){
		try {
			
			Intent intent = new Intent(this,SportStarActivity.class);
			intent.putExtra("data", (Serializable)planList);
			// The next screen opens only when the list holds at least one plan.
			if(planList.size() >0){
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
