/*
 * Plays one training video chosen by the integer "id" and "title" extras, using the
 * "video_preference" store, where "url"+id holds the remote address and "path"+id holds the local
 * file. If the stored file exists, playback starts at once; otherwise the user taps the download
 * icon. The video is then downloaded to FileUtils.VIDEO_PATH plus id plus ".mp4", progress is
 * shown as a percentage, and the path is recorded and played. A partial wake lock is acquired when
 * a download starts and released in the download callbacks. onPause and onResume carry the
 * playback position across the pause.
 */
package com.sollalia.activitys.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.sollalia.utils.FileUtils;
import com.sollalia.utils.GjtcUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class VideoActivity extends Activity implements View.OnClickListener {
	
	private final static   String  TAG ="VideoActivity";
	private final static boolean DEBUG = false;
	
	private VideoView videoView;
	private TextView titleTv;
	private ProgressBar progressBar;
	private Context mContext;
	private String path;
	private String mediaUrl;
	private  ImageView videoDownIv;
	private  TextView videoDownTv;
	private String name;
	private int id;
	private PowerManager.WakeLock wl;
	private PowerManager pm;
	/**
	 * Holds the playback position in milliseconds saved by onPause, or -1 when there is nothing to
	 * restore.
	 */
	private int mPaused=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		mContext = this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running, not the screen, while a download is in
		// progress.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		GjtcUtils.setStatusBar(this,mContext.getResources().getColor(R.color.title_color));
		initView();
	}

	private void initView() {
		videoView = (VideoView) findViewById(R.id.videoview);
		titleTv = (TextView) findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		videoDownIv=(ImageView)findViewById(R.id.iv_video_down);
		videoDownTv=(TextView)findViewById(R.id.tv_video_down);
		videoDownIv.setOnClickListener(this);
		initData();
	}

	private void initData() {
		// A missing extra gives -1, so the preference keys become "path-1" and "url-1".
		id = getIntent().getIntExtra("id", -1);
		name = getIntent().getStringExtra("title");
		titleTv.setText(name);
		SharedPreferences preference = mContext.getSharedPreferences("video_preference", Context.MODE_PRIVATE);
		// The path is written only by updateDataBase after a download finishes; the URL is written
		// by VideoListActivity when it parses the list.
		path = preference.getString("path" + id, "");
		mediaUrl = preference.getString("url" + id, "");
		String medUrl = path;
		if (medUrl != null) {
			File videoFile = new File(medUrl);
			// When no file is found, the views keep their layout state and nothing plays until the
			// download icon is tapped.
			if(videoFile.exists()){
				videoDownIv.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				videoDownIv.setVisibility(View.GONE);
				starVideo(medUrl);
			}
		}
	}

	/**
	 * A null url does nothing; otherwise the download controls are hidden and the video is bound
	 * to the view, and playback begins in the prepared callback rather than here.
	 */
	public void starVideo(String url) {
		if (url != null) {
			videoView.setVisibility(View.VISIBLE);
			videoDownTv.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			videoDownIv.setVisibility(View.GONE);
			MediaController mediaco = new MediaController(mContext);
			// The local path is parsed as it is, so the Uri still names the file.
			Uri uri = Uri.parse(url);
			videoView.setVideoURI(uri);
			videoView.setMediaController(mediaco);
			videoView.requestFocus();
			// Each ACTION_DOWN toggles between pause and play; returning false lets the VideoView
			// still handle the touch itself.
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (videoView.isPlaying()) {
							videoView.pause();
						} else {
							videoView.start();
						}
						break;

					default:
						break;
					}

					return false;
				}
			});
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Looping is switched on right after start, so the clip repeats until the
					// activity is paused or destroyed.
					mp.start();
					mp.setLooping(true);
				}
			});
		}
	}
	
	
	/**
	 * Handles message codes 3 (obj is a progress percent), 4 (obj is the finished file path, which
	 * is recorded and played) and 1 (failure, which restores the download icon); every case,
	 * including 0 and 5, releases the wake lock if it is held.
	 */
	public class MyHandler extends Handler{
		
		protected void dimissDialog() {
			
		}
		
		@Override
		public void handleMessage(final Message message) {
			switch (message.what) {
			case 3:
				int currDownPercent = (Integer) message.obj;
				videoDownTv.setText(currDownPercent+"%");
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			case 4:
				String url = (String) message.obj;
			   updateDataBase(url);
				starVideo(url);
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			case 5:
				String obj = (String) message.obj;
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			case 0:
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			case 1:
				videoDownTv.setText(mContext.getResources().getString(R.string.please_try));
				progressBar.setVisibility(View.GONE);
				videoDownIv.setVisibility(View.VISIBLE);
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			}
		}
	}

	
	@Override
	public void onDestroy() {
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// The position is read before pausing so onResume can seek back to it.
		mPaused = videoView.getCurrentPosition();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// The seek runs only when onPause stored a position, and resetting to -1 keeps a later
		// resume without a pause from seeking again.
		if (mPaused >= 0) {
			videoView.seekTo(mPaused);
			mPaused = -1;
		}
		super.onResume();
	}


	public void onBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video_down:
			videoDownIv.setVisibility(View.GONE);
			getMedia();
			break;
		}
	}

	/**
	 * An empty path downloads without checking the network, a stored path whose file is gone
	 * downloads only when a network is available, and an existing file is played directly.
	 */
	private void getMedia() {
		if(path==null||"".equals(path)){
			starDownVideo();
		}else{
			String medUrl = path;
			if (medUrl != null) {
				File videoFile = new File(medUrl);
				if (!videoFile.exists()) {
					if(GjtcUtils.isNetworkAvailable(mContext)){
						starDownVideo();
					}else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
					}
				}else{
					starVideo(medUrl);
				}
			}
		}
	}

	public void starDownVideo(){
		try {
			if (wl != null) {
				wl.acquire();
				// With reference counting off, a single release() in any callback frees the lock.
				wl.setReferenceCounted(false);
			}
			progressBar.setVisibility(View.VISIBLE);
			videoDownTv.setText("0" + "%");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 开启下载
		HttpUtils httpUtils = new HttpUtils();
		// For example, id 7 gives FileUtils.VIDEO_PATH + "7.mp4".
		final String pathurl = FileUtils.VIDEO_PATH + id + ".mp4";
		httpUtils.download(mediaUrl, pathurl, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The path is stored before playback so that reopening this video plays
						// the local file without downloading again.
						updateDataBase(pathurl);
						starVideo(pathurl);
						if (wl != null && wl.isHeld()) {
							wl.release();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						videoDownTv
						.setText(mContext.getResources().getString(R.string.please_try));
				        progressBar.setVisibility(View.GONE);
				        videoDownIv.setVisibility(View.VISIBLE);
				        if (wl != null && wl.isHeld()) {
							wl.release();
				        }
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Multiplying before dividing keeps the integer percent exact, for example
						// 100 * 3000000 / 12000000 gives 25.
						long currDownPercent = 100 * current / total;
						videoDownTv.setText(currDownPercent + "%");
						if (wl != null && wl.isHeld()) {
							wl.release();
				        }
					}
				});
	}
	
	/**
	 * Writes only the "path"+id key; commit() writes synchronously, so the value is saved before
	 * starVideo runs.
	 */
	private void updateDataBase(String url){
		SharedPreferences preferences = getSharedPreferences(
				"video_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("path" + id, url);
		editor.commit();
	}

}
