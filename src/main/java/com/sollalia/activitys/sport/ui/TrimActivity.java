/*
 * Shows one training exercise: it fills the text fields from a string array, asks a server for the
 * exercise's details, and plays the exercise video from a local file, downloading it first when
 * the user asks. request() sends a GET whose replies reach MyHandle, and a success reply with data
 * goes to parseJsons, which stores a row for exerciseId through GjtcTestContract and refreshes the
 * screen with initData. Tapping the download icon calls getMedia, which plays the stored file if
 * it exists or else starts a download. The download reports progress and its result to
 * DownloadMediaHandle, and on success the file path is written into the row and played. A partial
 * wake lock is taken before each request and released by the handlers as messages arrive, and the
 * playback position is saved in onPause and restored in onResume.
 */
package com.sollalia.activitys.sport.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.PlanInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrimActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PreparationActivity";
    private static final boolean DEBUG = false;
    private Context mContext;
    /**
     * Playback position in milliseconds saved by onPause; -1 means there is nothing to restore,
     * and onResume sets it back to -1 after seeking.
     */
    private int mPaused = -1;
    private TextView titleTv;
    private TextView exerciseNameTv, exerciseQuantityTv,
                     exerciseGroupTv, exerciseTimeTv, exerciseDescriptionTv;
    private ProgressBar progressBar;
    private VideoView videoView;
    private ImageView videoDownIv;
    private TextView videoDownTv;
    private String mHours;
    /**
     * Set only from the server reply in parseJsons; until then it keeps the int default 0, so the
     * first initData call in initView looks up the row for id 0.
     */
    private int exerciseId;
    private PowerManager pm;
    /**
     * Partial wake lock shared by request(), starDownVideo() and both handlers; it keeps the CPU
     * running, not the screen, while a request is under way.
     */
    private PowerManager.WakeLock wl;
    private String mediaUrl;
    private String exerciseName, exerciseQuantity,
                    exerciseTime, exerciseDescription;
    private int exerciseGroup;
    private List<PlanInfo> planList = new ArrayList<PlanInfo>();
    private int mTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trim_activity);
        mContext=this;
        GjtcUtils.setStatusBar(this,mContext.getResources().getColor(R.color.title_color));
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        initView();
    }

    private void initView() {
        // If the starting intent has no data extra, getSerializableExtra returns null and planList
        // becomes null; the times extra falls back to 0 when absent.
        planList = (List<PlanInfo>) getIntent()
                .getSerializableExtra("data");
        mHours = getIntent()
                .getStringExtra("totalLength");
        mTimes = getIntent()
                .getIntExtra("times", 0);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(mContext.getResources().getString(R.string.zlhd));
        exerciseNameTv = (TextView) findViewById(R.id.tv_exerciseName);
        exerciseQuantityTv = (TextView) findViewById(R.id.tv_exerciseQuantity);
        exerciseGroupTv = (TextView) findViewById(R.id.tv_exerciseGroup);
        exerciseTimeTv = (TextView) findViewById(R.id.tv_exerciseTime);
        exerciseDescriptionTv = (TextView) findViewById(R.id.tv_exerciseDescription);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        videoView = (VideoView) findViewById(R.id.videoview);
        videoDownIv = (ImageView) findViewById(R.id.iv_video_down);
        videoDownTv = (TextView) findViewById(R.id.tv_video_down);
        videoDownIv.setOnClickListener(this);
        // initData runs before request(), so the screen shows the array text at once and, if a
        // file is already stored for the current exerciseId, starts playing it without waiting for
        // the server.
        initData();
        request();
    }

    public void request() {
        try{
            // With reference counting turned off, a single release() drops the lock however many
            // acquire() calls came before, so the acquire here and the one in starDownVideo do not
            // stack up.
            if(wl!=null){
                wl.acquire();
                wl.setReferenceCounted(false);
            }
            // A Handler created without a looper binds to the current thread's looper, here the
            // main thread, so MyHandle's toasts and view updates run there.
            MyHandle handler = new MyHandle();
            String url="http://www.sportsapp.example/sports-web/";
            StringBuffer sb = new StringBuffer(url);
            HttpConnection con = new HttpConnection(handler);
            con.get(sb.toString(), "", null, this);
         }catch(Exception e){
              e.printStackTrace();
         }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_down:
                // The icon is hidden before getMedia runs; DownloadMediaHandle shows it again only
                // on DID_ERROR, and when no path is stored getMedia does nothing further.
                videoDownIv.setVisibility(View.GONE);
                getMedia();
                break;
            default:
                break;
        }
    }

    private void getMedia() {
        // getSportData answers an empty row when none is stored for exerciseId, so the path is
        // null until request() has stored the row.
        String medUrl = GjtcTestContract.getSportData(mContext, exerciseId).getPath();
        // A stored path whose file exists is played directly; a stored path whose file is gone
        // starts a fresh download from mediaUrl.
        if(medUrl!=null){
            File videoFile = new File(medUrl);
            if(!videoFile.exists()){
                starDownVideo();
            }else{
                starVideo(medUrl);
            }
        }
    }

    /**
     * getString and getInt throw JSONException when a key is absent; the catch then skips the
     * rest, so no row is added and initData is not rerun.
     */
    private void parseJsons(JSONObject result) {
        try {
            exerciseName = result.getString("exerciseName");
            exerciseQuantity = result.getString("exerciseQuantity");
            exerciseGroup = result.getInt("exerciseGroup");
            exerciseTime = result.getString("exerciseTime");
            exerciseDescription = result.getString("exerciseDescription");
            mediaUrl = result.getString("mediaUrl");
            exerciseId = result.getInt("exerciseId");
            // A null type name is taken to mean no row is stored for exerciseId, so a row is added
            // only once per exercise and later replies leave an existing row and its path
            // untouched.
            if(GjtcTestContract.getSportData(mContext, exerciseId).getTypeName()==null){
                GjtcTestContract.addSportData(
                        mContext, exerciseId, exerciseName,
                        "", mediaUrl);
            }
            // Rerun now that exerciseId is known, so a file already stored for this exercise
            // starts playing.
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mediaUrl is set only by parseJsons, so the download needs a server reply to have arrived
     * first; the new DownloadMediaHandle binds to the calling thread's looper.
     */
    public void starDownVideo(){
        try{
            if(wl!=null){
                wl.acquire();
                wl.setReferenceCounted(false);
            }
            progressBar.setVisibility(View.VISIBLE);
            // Resets the progress text, which DID_DOWNLOAD messages then overwrite.
            videoDownTv.setText("0%");
            Handler downloadMediaHandler = new DownloadMediaHandle() ;
            HttpConnection con = new HttpConnection(downloadMediaHandler) ;
            con.get(mediaUrl, null, null, mContext);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initData() {
    	// The array needs at least five items: index 0 is the time, 1 the name, 2 the quantity, 3
    	// the group text and 4 the description; fewer throw ArrayIndexOutOfBoundsException. These
    	// assignments replace any values parseJsons put in the same fields, so the text views
    	// always show the array text.
    	String[] strings=mContext.getResources().getStringArray(R.array.zlhd_item);
    	exerciseName=strings[1];
        exerciseQuantity=strings[2];
        exerciseTime=strings[0];
        exerciseDescription=strings[4];
        
        exerciseNameTv.setText(exerciseName);
        exerciseQuantityTv.setText(exerciseQuantity);
        exerciseGroupTv.setText(strings[3]);
        exerciseTimeTv.setText(exerciseTime);
        exerciseDescriptionTv.setText(exerciseDescription);
        String medUrl = GjtcTestContract.getSportData(mContext, exerciseId).getPath();
        // Plays only when a path is stored and its file exists; otherwise the download views keep
        // their current state.
        if(medUrl!=null){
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

    public void starVideo(String url) {
        // A null url does nothing. The MediaController is attached but hidden, so pause and resume
        // come only from the touch listener below.
        if (url!= null){
            videoView.setVisibility(View.VISIBLE);
            videoDownTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            videoDownIv.setVisibility(View.GONE);
            MediaController mediaco = new MediaController(mContext);
            // The local path is parsed as it is, so the Uri still names the file.
            Uri uri = Uri.parse(url);
            mediaco.setVisibility(View.GONE);
            videoView.setVideoURI(uri);
            videoView.setMediaController(mediaco);
            videoView.requestFocus();
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each finger-down toggles between pause and play; returning false lets the
                    // view go on handling the event.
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
                   // Playback starts as soon as the player is ready and then loops until the
                   // activity stops it.
                   mp.start();
                   mp.setLooping(true);
               }
           });
       }
   }

    /**
     * Writes the downloaded file path into the sport rows whose sportId equals exerciseId; with
     * exerciseId 7 the selection is sportId=7. getMedia and initData read this path back later.
     */
    private void updateDataBase(String url){
        ContentValues cv = new ContentValues();
        cv.put("path", url);
        mContext.getContentResolver().update(GjtcTestContract.SPORT_URI,
                cv, "sportId" + "=" + exerciseId, null);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // The position is saved even when the video is already paused; pausing at 12500 ms
            // stores 12500, and onResume seeks there.
            mPaused = videoView.getCurrentPosition();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (videoView != null && mPaused >= 0) {
            videoView.seekTo(mPaused);
            mPaused = -1;
        }
        super.onResume();
    }

    /**
     * Handles replies to request(): DID_START, DID_ERROR and DID_SUCCEED release the wake lock,
     * DID_ERROR also shows a toast, and JSON_SUCCEED parses message.obj as a JSON object.
     */
    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case HttpConnection.DID_START:
                 if(wl!=null){
                     wl.release();
                 }
                 break;
            case HttpConnection.DID_ERROR:
                 Toast.makeText(mContext,
                         mContext.getResources().getString(R.string.service_error),
                         Toast.LENGTH_SHORT).show();
                 
                 if(wl!=null){
                     wl.release();
                 }
                 break;
            case HttpConnection.DID_SUCCEED:
                 if(wl!=null){
                     wl.release();
                 }
                 break;
            case HttpConnection.JSON_SUCCEED:
                 try {
                     JSONObject jectObject = new JSONObject(message.obj.toString());
                     // Codes 500, 501, 503 and any other code except 200 all show the reply's
                     // message; only 200 with a non-null data field reaches parseJsons. A reply
                     // without a code, or an error reply without a message, throws and is only
                     // printed.
                     if (500 == jectObject.getInt("code")) {
                         Toast.makeText(mContext,
                                 jectObject.getString("message"),
                                 Toast.LENGTH_SHORT).show();
                     } else if (501 == jectObject.getInt("code")) {
                         Toast.makeText(mContext,
                                 jectObject.getString("message"),
                                 Toast.LENGTH_SHORT).show();
                     } else if (503 == jectObject.getInt("code")) {
                         Toast.makeText(mContext,
                                 jectObject.getString("message"),
                                 Toast.LENGTH_SHORT).show();
                     } else if (200 == jectObject.getInt("code")) {
                         if (!jectObject.isNull("data")) {
                             parseJsons(jectObject.getJSONObject("data"));
                         }
                     } else {
                         Toast.makeText(mContext, jectObject.getString("message"),
                                 Toast.LENGTH_SHORT).show();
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
     * Receives download events from starDownVideo; each branch releases the wake lock only while
     * it is held, so the first message frees it and later ones skip the release.
     */
    public class DownloadMediaHandle extends Handler {

        protected void dimissDialog() {
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case HttpConnection.DID_START:
                if(wl!=null&&wl.isHeld()){
                    wl.release();
                }
                break;
            case HttpConnection.DID_ERROR:
                // On failure the text asks the user to retry and the icon comes back, so onClick
                // can start the download again.
                videoDownTv.setText(mContext.getResources().
                        getString(R.string.please_try));
                progressBar.setVisibility(View.GONE);
                videoDownIv.setVisibility(View.VISIBLE);
                if(wl!=null&&wl.isHeld()){
                    wl.release();
                }
                break;
            case HttpConnection.DID_DOWNLOAD:
                // message.obj must be an Integer percent; a value of 42 shows as 42%.
                int currDownPercent= (Integer) message.obj;
                videoDownTv.setText(currDownPercent+"%");
                if(wl!=null&&wl.isHeld()){
                    wl.release();
                }
                break;
            case HttpConnection.DOWNLOAD_SUCCEED:
               // message.obj is the local path of the saved file; it is stored before playing, so
               // later visits find it through getSportData.
               String url = (String) message.obj;
                updateDataBase(url);
                starVideo(url);
                if(wl!=null&&wl.isHeld()){
                    wl.release();
                }
                break;
            case HttpConnection.JSON_SUCCEED:
                String error = (String) message.obj;
                if(wl!=null&&wl.isHeld()){
                    wl.release();
                }
            default:
                 break;
            }
       }
   }
}
