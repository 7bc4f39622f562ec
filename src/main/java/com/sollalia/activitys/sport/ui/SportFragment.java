/*
 * Shows one exercise of a training plan: its figures from a PlanInfo, a looping demonstration
 * video, and a stopwatch with start, pause, continue and finish buttons. Arguments from
 * newInstance feed initView, which reads the plan item, looks up the exercise's remote media URL
 * and local path through GjtcTestContract, and plays the local file when it exists. Otherwise
 * tapping the download icon fetches the file with HttpConnection, whose messages reach
 * DownloadMediaHandle, which stores the saved path and plays it. The stopwatch keeps startTime,
 * time and state, shared by starTime, pauseTime, resetTime and myRunnable, which redraws the
 * elapsed time every 50 ms. Finishing writes the elapsed time into per-exercise totals and a dated
 * exercise record.
 */
package com.sollalia.activitys.sport.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.gj.test.R;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.PlanInfo;
import com.sollalia.bean.RecordInfo;
import com.sollalia.controller.BaseFragment;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 运动Fragment
 */

public class SportFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "SportFragment";
	private static final boolean DEBUG = false;
	private TextView exerciseNameTv;// 运动名(训练)
	private TextView exerciseQuantityTv;// 单组数量
	private TextView exerciseGroupTv;// 组数
	private TextView exerciseTimeTv;// 运动时间
	private TextView exerciseDescriptionTv;// 方案注释
	private TextView groupRestTv;// 组间休息
	private TextView exerciseIntencityTv;// 运动强度
	private ProgressBar progressBar;
	private TextView videoDownTv;
	private ImageView videoDownIv;
	private VideoView videoView;
	private String mUrl;
	private Button completeBtn;
	private Button revocationBtn;
	private Button continueBtn;
	private Button starBtn;
	private TextView timeTv;
	private int mCurIndex = -1;
	/**
	 * startTime is shifted back by the time already counted, so now minus startTime includes any
	 * time from before a pause.
	 */
	private long startTime;// 记录当前开始时间
	private long time = 0;// 记录时间
	private int state = STATE_STOP;// 当前时间状态
	private String name;
	private String urlString;
	private boolean isPrepared;// 控件加载完成
	private boolean mHasLoadedOnce;
	private Handler timeHandler;
	private Handler downloadMediaHandler;
	private static int STATE_STOP = 0;
	private static int STATE_RUNNING = 1;
	private static int STATE_PAUSE = 2;
	/**
	 * Position of this exercise in the plan; 0 makes the start button show the warm-up popup
	 * before timing begins.
	 */
	private int index;
	/**
	 * Video position saved by onPause for onResume to seek to; -1 means there is nothing to
	 * restore.
	 */
	private int mPaused = -1;
	private PlanInfo planInfo;
	private int sportId;
	private PowerManager pm;
	private PowerManager.WakeLock wl;

	/**
	 * The plan item goes under "data" and its position under "id"; initView reads both keys back,
	 * so they must match there.
	 */
	public static SportFragment newInstance(int index, PlanInfo info) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		bundle.putInt("id", index);
		SportFragment sportFragment = new SportFragment();
		sportFragment.setArguments(bundle);
		return sportFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sport_fragment, container,
				false);
		initView(rootView);
		isPrepared = true; // 视图加载完成为true
		lazyLoad();
		// Inflating with attachToRoot false leaves the view unattached, so this removal only runs
		// if some parent already holds it; a view returned from onCreateView must not have a
		// parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View rootView) {
		exerciseNameTv = (TextView) rootView.findViewById(R.id.tv_exerciseName);
		exerciseQuantityTv = (TextView) rootView
				.findViewById(R.id.tv_exerciseQuantity);
		exerciseGroupTv = (TextView) rootView
				.findViewById(R.id.tv_exercisegroup);
		exerciseTimeTv = (TextView) rootView.findViewById(R.id.tv_exerciseTime);
		exerciseDescriptionTv = (TextView) rootView
				.findViewById(R.id.tv_exerciseDescription);
		groupRestTv = (TextView) rootView.findViewById(R.id.tv_groupRest);
		exerciseIntencityTv = (TextView) rootView
				.findViewById(R.id.tv_exerciseIntencity);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		videoView = (VideoView) rootView.findViewById(R.id.videoview);
		videoDownIv = (ImageView) rootView.findViewById(R.id.iv_video_down);
		videoDownTv = (TextView) rootView.findViewById(R.id.tv_video_down);
		videoDownIv.setOnClickListener(this);
		completeBtn = (Button) rootView.findViewById(R.id.btn_complete);
		revocationBtn = (Button) rootView.findViewById(R.id.btn_revocation);
		continueBtn = (Button) rootView.findViewById(R.id.btn_jx);
		starBtn = (Button) rootView.findViewById(R.id.btn_star);
		timeTv = (TextView) rootView.findViewById(R.id.tv_time);
		completeBtn.setOnClickListener(this);
		revocationBtn.setOnClickListener(this);
		starBtn.setOnClickListener(this);
		continueBtn.setOnClickListener(this);
		// Arguments exist only when the fragment was built by newInstance; without them planInfo
		// stays null and the fields, ids and video are left unset.
		Bundle bundle = getArguments();
		if (bundle != null) {
			planInfo = (PlanInfo) bundle.getSerializable("data");
			index = bundle.getInt("id");
			name = planInfo.getTypeName();
			sportId = planInfo.getExerciseId();
			// mUrl is the remote address used by starDownVideo; urlString is the local path saved
			// after a download, both read from the same sport row.
			mUrl = GjtcTestContract.getSportData(getActivity(), sportId)
					.getMediaUrl();
			urlString = GjtcTestContract.getSportData(getActivity(), sportId)
					.getPath();
			initData();
			String medUrl = urlString;
			// A local copy plays at once; otherwise the download icon stays visible for the user
			// to tap.
			if (medUrl != null) {
				File videoFile = new File(medUrl);
				if (videoFile.exists()) {
					videoDownIv.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					videoDownIv.setVisibility(View.GONE);
					starVideo(medUrl);
				}
			} 
		}
		// Handler() binds to the calling thread's looper; onCreateView runs on the main thread, so
		// timer ticks and download messages both update views there.
		timeHandler = new Handler();
		downloadMediaHandler = new DownloadMediaHandle();
		if (state == STATE_STOP) {
			timeTv.setText("00:00:00");
		} else if (state == STATE_PAUSE) {
			timeTv.setText(GjtcUtils.getFormatTime(time));
		}
		timeTv.setText("00:00:00");
	}

	private void initData() {
		exerciseNameTv.setText(planInfo.getTypeName());
		exerciseQuantityTv.setText(planInfo.getExerciseQuantity());
		exerciseGroupTv.setText(planInfo.getExerciseGroup() + "");
		exerciseTimeTv.setText(planInfo.getExerciseTime());
		exerciseDescriptionTv.setText(planInfo.getTypeDescription());
		groupRestTv.setText(planInfo.getGroupRest());
		exerciseIntencityTv.setText(planInfo.getExerciseIntencity());
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
	}

	/**
	 * Saves the downloaded file path in the sport row matching this exercise's id, so later
	 * getSportData(...).getPath() finds the local copy and initView plays it without downloading.
	 */
	private void updateDataBase(String url) {
		ContentValues cv = new ContentValues();
		cv.put("path", url);
		getActivity().getContentResolver().update(GjtcTestContract.SPORT_URI, cv,
				"sportId=" + planInfo.getExerciseId(), null);
	}

	/**
	 * Hides the download widgets and attaches a hidden MediaController; playback starts only once
	 * the player reports it is prepared, and then loops.
	 */
	public void starVideo(String url) {
		if (url != null) {
			videoView.setVisibility(View.VISIBLE);
			videoDownTv.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			videoDownIv.setVisibility(View.GONE);
			MediaController mediaco = new MediaController(getActivity());
			Uri uri = Uri.parse(url);
			mediaco.setVisibility(View.GONE);
			videoView.setVideoURI(uri);
			videoView.setMediaController(mediaco);
			videoView.requestFocus();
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
					// Returning false leaves the touch unconsumed, so tapping toggles play and
					// pause without blocking other touch handling.
					return false;
				}
			});
			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							mp.setLooping(true);// 重复播放
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 停止
		case R.id.btn_complete:
			GjtcUtils.cleanplan(getActivity());
			pauseTime();
			starBtn.setVisibility(View.VISIBLE);
			completeBtn.setVisibility(View.GONE);
			revocationBtn.setVisibility(View.GONE);
			continueBtn.setVisibility(View.GONE);
			String username = GjtcUtils.getPreUser(getActivity()).getUsername();
			// A non-null result means this user already has a record for this exercise on the
			// GjtcUtils.getTime day; then nothing is saved and only the timer resets.
			List<RecordInfo> recordInfo = GjtcTestContract.findEerciseRecordData(getActivity(), username, sportId, GjtcUtils.getTime(getActivity()));
			if (recordInfo == null) {
				List<RecordInfo> timeList = new ArrayList<RecordInfo>();
				timeList = GjtcTestContract.findPersonalTimeData(getActivity(), username, sportId);
				if (timeList != null) {
					// The stored total string and the shown elapsed text are merged by
					// GjtcUtils.getTotal, and the session count rises by one, for example from 3
					// to 4.
					int times = timeList.get(0).getTimes();
					if (times > 0) {
						String[] timeLists = new String[2];
						timeLists[0] = timeList.get(0).getTotalStr();
						timeLists[1] = timeTv.getText().toString();
						GjtcTestContract.updateTime(getActivity(), timeList.get(0).getId(), timeList.get(0).getTimes() + 1, GjtcUtils.getTotal(timeLists));
					}
				} else {
					// No personal row exists yet for this user and exercise, so one is created
					// with the current elapsed text and a count of 1.
					GjtcTestContract.addPersonalData(getActivity(), sportId, GjtcUtils.getPreUser(getActivity()).getUsername(), name, timeTv.getText().toString(), 1);
				}
				// Each saved session also adds a dated record, which the start button later finds
				// to refuse a second run on the same day.
				GjtcTestContract.addExerciseRecordData(getActivity(), username, name, GjtcUtils.getTime(getActivity()), timeTv.getText().toString(), GjtcUtils.getTimesPreference(getActivity()).getTimes(), sportId, 1);
				resetTime();
			}
			resetTime();
			break;
		// 开始下载
		case R.id.iv_video_down:
			videoDownIv.setVisibility(View.GONE);
			getMedia();
			break;
		// 开始运动、计时开始
		case R.id.btn_star:
			// Only an empty name is rejected here, with the plan_sport_tips message.
			if (!"".equals(name)) {
			} else {
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(R.string.plan_sport_tips),
						Toast.LENGTH_LONG).show();
				return;
			}
			// The same per-day lookup as on finish; an existing record shows sport_out_tips
			// instead of starting.
			List<RecordInfo> mRecordInfo = GjtcTestContract.findEerciseRecordData(getActivity(), GjtcUtils.getPreUser(getActivity()).getUsername(), sportId, GjtcUtils.getTime(getActivity()));
			if (mRecordInfo == null) {
				// For the first exercise the warm-up popup's confirm button starts the timer;
				// later exercises start it directly.
				if (index == 0) {
					popupWindow();
				} else {
					starTime();
					starBtn.setVisibility(View.GONE);
					completeBtn.setVisibility(View.VISIBLE);
					revocationBtn.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sport_out_tips),
						Toast.LENGTH_LONG).show();
			}
			break;
		// 撤销
		case R.id.btn_revocation:
			// Pausing swaps the pause button for continue, which swaps back and resumes from the
			// kept time.
			revocationBtn.setVisibility(View.GONE);
			continueBtn.setVisibility(View.VISIBLE);
			pauseTime();
			break;
		// 继续
		case R.id.btn_jx:
			continueBtn.setVisibility(View.GONE);
			revocationBtn.setVisibility(View.VISIBLE);
			starTime();
			break;
		}
	}

	private void getMedia() {
		if (urlString != null && !"".equals(urlString)) {
			// The path is read again from the database rather than from urlString, so a download
			// saved since initView is seen.
			String medUrl = GjtcTestContract.getSportData(getActivity(), sportId).getPath();
			if (medUrl != null) {
				File videoFile = new File(medUrl);
				if (!videoFile.exists()) {
					if (GjtcUtils.isNetworkAvailable(getActivity())) {
						starDownVideo();
					} else {
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					starVideo(medUrl);
				}
			} 
		} else {
			// With no stored path the file is fetched directly, without the network check made
			// above.
			starDownVideo();
		}
	}

	// 下载视频
	public void starDownVideo() {
		// Shows the progress bar at 0% and starts HttpConnection.get on mUrl; progress and the
		// result arrive as messages on downloadMediaHandler. The wake lock is used only when wl is
		// non-null.
		try {
			if (wl != null) {
				wl.acquire();
				wl.setReferenceCounted(false);
			}
			progressBar.setVisibility(View.VISIBLE);
			videoDownTv.setText("0%");
			HttpConnection down = new HttpConnection(downloadMediaHandler);
			down.get(mUrl, "", null, getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开始计时
	public void starTime() {
		// Example: paused with time = 5000 ms and resumed at now = N gives startTime = N − 5000,
		// so the next tick shows 5000 ms again and counting continues from the pause.
		startTime = new Date().getTime() - time;
		timeHandler.post(myRunnable);
		state = STATE_RUNNING;
	}

	// 暂停计时
	public void pauseTime() {
		// Only a running timer has a queued tick to remove; state becomes PAUSE even from STOP,
		// and time keeps its value.
		if (state == STATE_RUNNING) {
			timeHandler.removeCallbacks(myRunnable);
		}
		state = STATE_PAUSE;
	}

	// 重置计时
	public void resetTime() {
		if (state == STATE_RUNNING) {
			timeHandler.removeCallbacks(myRunnable);
		}
		state = STATE_STOP;
		// Zeroing time makes the next starTime measure from that moment.
		time = 0;
		timeTv.setText(GjtcUtils.getFormatTime(time));
	}

	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			// The tick reschedules itself first, so it keeps running every 50 ms until
			// removeCallbacks is called.
			timeHandler.postDelayed(this, 50);
			time = new Date().getTime() - startTime;
			// If getFormatTime uses the hh:mm:ss layout of the initial "00:00:00", this is the
			// ones digit of the hours, so "02:00:00" shows the sport_tips toast, and it does so on
			// each tick while that digit stays 2.
			if (GjtcUtils.getFormatTime(time).substring(1, 2).equals("2")) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.sport_tips), Toast.LENGTH_LONG).show();
			}
			timeTv.setText(GjtcUtils.getFormatTime(time));
		}
	};

	@Override
	public void onDestroy() {
		// Clears the plan, stops playback and resets the timer, so no tick stays queued on
		// timeHandler.
		GjtcUtils.cleanplan(getActivity());
		if (videoView.isPlaying())
			videoView.stopPlayback();
		resetTime();
		super.onDestroy();

	}

	@Override
	public void onPause() {
		// Saves the video position for onResume; the tick is removed and state set to STOP, but
		// time keeps its value, so a later starTime continues from it.
		mPaused = videoView.getCurrentPosition();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		if (myRunnable != null) {
			timeHandler.removeCallbacks(myRunnable);
			state = STATE_STOP;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// The saved position is restored once, then cleared to -1.
		if (mPaused >= 0) {
			videoView.seekTo(mPaused);
			mPaused = -1;
		}
		super.onResume();
	}

	public void onBack(View v) {
		getActivity().finish();
	}

	/**
	 * Timing starts only from the popup's confirm button; closing the popup any other way leaves
	 * the start button shown.
	 */
	public void popupWindow() {
		// 获取自定义布局文件tipswindow.xml的视图
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.tipswindow, null);
		// 创建全屏的PopupWindow实例
		final PopupWindow popWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		TextView contentTv = (TextView) popupView.findViewById(R.id.tipswindow_content_tv);
		TextView titleTv = (TextView) popupView.findViewById(R.id.tipswindow_title_tv);
		Button sureBtn = (Button) popupView.findViewById(R.id.tipswindow_sure_btn);
		titleTv.setText(getResources().getString(R.string.zbhd));
		contentTv.setText(getResources().getString(R.string.warmup));
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				starTime();
				starBtn.setVisibility(View.GONE);
				completeBtn.setVisibility(View.VISIBLE);
				revocationBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Receives HttpConnection messages on the main thread; every branch releases the wake lock if
	 * it is held.
	 */
	@SuppressLint("HandlerLeak")
	public class DownloadMediaHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// the download may end after the user has left and the fragment is detached
			if (getActivity() == null) {
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				return;
			}
			switch (msg.what) {
			case HttpConnection.DID_START:
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			// 下载失败
			case HttpConnection.DID_ERROR:
				videoDownTv.setText(getActivity().getResources().getString(R.string.please_try));
				progressBar.setVisibility(View.GONE);
				videoDownIv.setVisibility(View.VISIBLE);
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			// 下载进度
			case HttpConnection.DID_DOWNLOAD:
				// Progress arrives as an Integer percent in obj, so 42 is shown as "42%".
				int percent = (int) msg.obj;
				videoDownTv.setText(percent + "%");
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			// 下载完成
			case HttpConnection.DOWNLOAD_SUCCEED:
				// On success obj holds the local file path; it is saved before playing, so a later
				// visit finds the file through updateDataBase.
				String url = (String) msg.obj;
				updateDataBase(url);
				starVideo(url);
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			// This message only releases the wake lock; its string payload is not used.
			case HttpConnection.JSON_SUCCEED:
				String url1 = (String) msg.obj;
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				break;
			}
		}

		protected void dimissDialog() {
		}
	}

}
