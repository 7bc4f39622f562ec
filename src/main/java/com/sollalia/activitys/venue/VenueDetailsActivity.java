/*
 * Shows one venue's details. The venue id comes from the launching intent, and request() fetches
 * that venue over HTTP. The reply arrives on MyHandle, which passes its data object to parseJson;
 * parseJson fills the fields and then calls initData to push them into the views and the sports
 * grid. Taps on the text rows show the matching text in a CustomDialog, and the heart icon adds or
 * deletes a favorite depending on isFavorited. A reply code of 401 from any request leads to
 * startLoginActivity, and the shared loading dialog in myDialog is dismissed in each request's
 * callbacks.
 */
package com.sollalia.activitys.venue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.ProjectAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.CustomDialog;
import com.sollalia.view.MyGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueDetailsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VenueDetailsActivity";
    private static final boolean DEBUG = false;
    
    /**
     * Placeholder values that parseJson overwrites with the server's openTime and phone; a tap on
     * the hours or phone row before the load finishes shows these in the dialog.
     */
    private String business = "8:00-9:00";
    private String telephone = "0755-123456789";
    private Context mContext;
    private List<ExerciseInfo> mlist = new ArrayList<ExerciseInfo>();
    private MyGridView gridView;
    private int id;// 场馆id
    /**
     * Filled from the reply's id field and passed only to the booking screen, while id is used for
     * the fetch URL and the favorite request body.
     */
    private int venueId;// 场馆详情id
    /**
     * Any value other than 1 or 2, including the initial 0 before the load, selects neither branch
     * in initData or onClick.
     */
    private int isFavorited; // 是否收藏，1-是 2-否
    private String address;
    private ImageView bgIv;
    private ImageView collectionIv;
    private ProjectAdapter adapter;
    private TextView titleTv;
    private TextView introductionTv;
    private TextView businessTv;
    private TextView telephoneTv;
    private TextView addressTv;
    private TextView reserveTv;
    private String name;
    private String picture;
    private String content;
    /**
     * Kept as a string and compared with equals, so while it is still null before the load neither
     * the label nor the reserve branch is chosen.
     */
    private String status;
    private PowerManager.WakeLock wl;
    private PowerManager pm;
    /**
     * Replaced each time a request starts; the callbacks dismiss whichever dialog the field holds
     * when they run.
     */
    private Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venue_details_activity);
        mContext=this;
        GjtcUtils.setStatusBar(this,mContext.getResources().getColor(R.color.title_color));
        initView();
    }

    /**
     * 初始界面
     */
    private void initView() {
        // A missing extra gives 0, which is still appended to the fetch URL.
        id=getIntent().getIntExtra("id",0);
        introductionTv=(TextView) findViewById(R.id.tv_introduction);
        businessTv=(TextView) findViewById(R.id.tv_business_hours);
        telephoneTv=(TextView) findViewById(R.id.tv_telephone);
        addressTv=(TextView)findViewById(R.id.tv_address);
        bgIv=(ImageView)findViewById(R.id.iv_bg);
        reserveTv=(TextView)findViewById(R.id.tv_reserve);
        collectionIv=(ImageView)findViewById(R.id.iv_collection);
        gridView=(MyGridView)findViewById(R.id.gridview);
        titleTv=(TextView)findViewById(R.id.tv_title);
        
        introductionTv.setOnClickListener(this);
        businessTv.setOnClickListener(this);
        collectionIv.setOnClickListener(this);
        addressTv.setOnClickListener(this);
        telephoneTv.setOnClickListener(this);
        
        // Sizes the header image to the window width by half of it, e.g. a 1080-wide window gives
        // 1080x540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GjtcUtils.getWindow(mContext).getWidth(),
                GjtcUtils.getWindow(mContext).getWidth()/2);
        bgIv.setLayoutParams(params);
        // Without network no request is made, so parseJson and initData never run and the fields
        // keep their defaults.
        if (GjtcUtils.isNetworkAvailable(mContext)) {
            request();
        }else{
            Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化
     */
    private void initData(){
        addressTv.setText(address);
        // Phone, hours and description go through Html.fromHtml, so markup in the server strings
        // is rendered rather than shown as text.
        telephoneTv.setText(Html.fromHtml(telephone));
        businessTv.setText(Html.fromHtml(business));
        titleTv.setText(name);
        introductionTv.setText(Html.fromHtml(content));
        // Status picks the reserve button label; any other value leaves the label from the layout.
        if("1".equals(status)){
            reserveTv.setText(getString(R.string.phone_make));
        }else if("2".equals(status)){
            reserveTv.setText(getString(R.string.online_make));
        }
        // A favorited venue shows n_heart_del, meaning the next tap removes it; an unfavorited one
        // shows n_heart.
        if(1==isFavorited){
            collectionIv.setImageResource(R.drawable.n_heart_del);
        }else if(2==isFavorited){
            collectionIv.setImageResource(R.drawable.n_heart);
        }
        // Runs after parseJson has appended the sports entries to mlist, so the grid gets the full
        // list in four columns.
        adapter=new ProjectAdapter(mContext,mlist);
        gridView.setColumnWidth(90);
        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(3);
        gridView.setVerticalSpacing(3);
        gridView.setAdapter(adapter);
        // A JSON null read with getString comes back as the text "null", so that and an empty
        // string fall back to the default header drawable.
        if(picture!=null&&!picture.equals("")&&!picture.equals("null")){
            BitmapUtils bitmapUtils=new BitmapUtils(mContext);
            bitmapUtils.display(bgIv, picture);
        }else{
            bgIv.setImageResource(R.drawable.n_venue_head);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_introduction:// 场馆介绍
            starIntroduction();
            break;
        case R.id.iv_collection:// 收藏
            // The loading dialog is shown before the branch and is dismissed by the favorite
            // request's callbacks.
            myDialog=GjtcUtils.createLoadingDialog(mContext,getString(R.string.pull_to_refresh_refreshing_label), true);
            myDialog.show();
            // Favorited (1) sends a DELETE and not favorited (2) sends a POST, both to the same
            // favorite endpoint.
            if(1==isFavorited){
                cancelCollection();
            }else if(2==isFavorited){
                collection();
            }
            break;
        case R.id.tv_address:// 场馆地址
            initDialog(address);
            break;
        case R.id.tv_business_hours:// 营业时间
            initDialog(business);
            break;
        case R.id.tv_telephone:// 场馆电话
            initDialog(telephone);
            break;
        }

    }
    /**
     * Status "1" shows the phone number in a dialog, and status "2" opens the online booking
     * screen.
     */
    public void onReserve(View view){
        Log.d(TAG, "onReserve");
        // 使用状态（1-电话预约 2-网络预约）
        if("1".equals(status)){//到电话预约
            Log.d(TAG, "tv_reserve");
            initDialog(telephone);
        }else if("2".equals(status)){//网络预约
            reserve();
        }
    }

    /**
     * 初始化Dialog
     * 
     * @param str
     */
    private void initDialog(String str) {
        CustomDialog customDialog=new CustomDialog(mContext, str);
        customDialog.show();
    }

    /**
     * 进入场馆特色界面
     */
    private void starIntroduction() {
        try {
            Intent intent = new Intent(mContext, VenueIdtActivity.class);
            // Before the load, name is null, so isEmpty throws and the catch swallows it, so
            // nothing opens.
            if(!name.isEmpty()){
                intent.putExtra("name", name);
                intent.putExtra("attachment", picture);// 图片
                intent.putExtra("content", content);// 介绍
                // Type 1 makes VenueIdtActivity show the name and header image; type 2 hides them.
                intent.putExtra("type", 1);// 判断进入那种界面（场馆介绍为1，交通信息为2）
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 网络预约
     */
    private void reserve(){
        try {
            Intent intent=new Intent(mContext,VenueReserveActivity.class);
            intent.putExtra("venueName", name);
            // venueId is the id from the fetched record, 0 if the load has not finished.
            intent.putExtra("venueId", venueId);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏
     */
    private void collection(){
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        // The session cookie and token come from stored preferences, the same pair the DELETE
        // request sends.
        params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
        params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
        try {
            // The body holds the stored user's id, the type value 2 and this venue's id;
            // cancelCollection sends an identical body.
            params.setBodyEntity(new StringEntity(JsonUtils.getCollectionJson(
                    GjtcUtils.getPreUser(mContext).getId(), 2, id).toString()));
        } catch (Exception e) {
        }
        String url="http://sports.example/sports-web/user/favorite";
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                myDialog.dismiss();
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                myDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    // Code 200 switches the icon and sets isFavorited to 1, so the next heart tap
                    // takes the DELETE branch; 401 goes to login, and other codes only dismiss the
                    // dialog.
                    if (200 == jsonObject.getInt("code")) {
                        Toast.makeText(mContext, mContext.getResources().getString(
                                R.string.collection_succuc_tips), Toast.LENGTH_LONG).show();
                        collectionIv.setImageResource(R.drawable.n_heart_del);
                        isFavorited=1;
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
     * 取消收藏
     */
    private void cancelCollection(){
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
        params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
        try {
            params.setBodyEntity(new StringEntity(JsonUtils.getCollectionJson(
                    GjtcUtils.getPreUser(mContext).getId(), 2, id).toString()));
        } catch (Exception e) {
        }
        String url="http://sports.example/sports-web/user/favorite";
        // Same URL, headers and body as collection, but with the DELETE method.
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                myDialog.dismiss();
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                myDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    if (200 == jsonObject.getInt("code")) {
                        Toast.makeText(mContext, mContext.getResources().getString(
                                R.string.cencal_collection_succuc_tips),Toast.LENGTH_LONG).show();
                        collectionIv.setImageResource(R.drawable.n_heart);
                        // Setting 2 makes the next heart tap take the POST branch in onClick.
                        isFavorited=2;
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
     * 访问网络
     */
    private void request() {
        try {
            // The wake lock is acquired only when present and is released by MyHandle on start,
            // success or error.
            if (null != wl) {
                wl.acquire();
                wl.setReferenceCounted(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        myDialog=GjtcUtils.createLoadingDialog(mContext,getString(R.string.pull_to_refresh_refreshing_label), true);
        myDialog.show();
        MyHandle handler=new MyHandle();
        String url="http://sports.example/sports-web/stadium";
        StringBuffer sb=new StringBuffer(url);
        // The venue id is appended as a path segment, e.g. id 15 gives the stadium base URL
        // followed by "/15".
        sb.append(("/")+id);
        // HttpConnection reports progress as messages to this handler, created on the main thread
        // in onCreate, so handleMessage can touch views.
        HttpConnection connection=new HttpConnection(handler);
        connection.get(sb.toString(),null,null,mContext);
    }
    /**
     * Turns HttpConnection's status messages into UI work; only DID_START, JSON_SUCCEED and
     * DID_ERROR are acted on.
     */
    public class MyHandle extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case HttpConnection.DID_START:
                if (null != wl) {
                    wl.release();
                }
                break;
            case HttpConnection.JSON_SUCCEED:// 请求成功
                try {
                    JSONObject object = new JSONObject(message.obj.toString());
                    // Only code 200 reaches parseJson with the data object; 401 leads to login,
                    // and other codes just close the dialog.
                    if (object.getInt("code") == 200) {
                        parseJson(object.getJSONObject("data"));
                    } else if (object.getInt("code") == 401) {
                        startLoginActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try, so the dialog closes even when the reply is not valid JSON.
                myDialog.dismiss();
                if (null != wl) {
                    wl.release();
                }
                break;
            case HttpConnection.DID_ERROR:// 请求失败
                myDialog.dismiss();
                if (null != wl) {
                    wl.release();
                }
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.service_error),
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }

    }

    /**
     * 解析json数据
     * 
     * @param jObject
     */
    private void parseJson(JSONObject jObject) {
        // getString and getInt throw on a missing key; the catch then skips initData, and any
        // fields read before that key keep their new values.
        try {
            name = jObject.getString("name");
            telephone = jObject.getString("phone");
            picture = jObject.getString("picture");// 图片
            venueId = jObject.getInt("id");
            address=jObject.getString("address");// 地址
            content=jObject.getString("description");// 介绍
            isFavorited=jObject.getInt("isFavorited");// 1-已收藏 2-未收藏
            business=jObject.getString("openTime");// 营业时间
            status=jObject.getString("status");// 使用状态（1-电话预约 2-网络预约）
            // 项目
            
            if(jObject.has("sports")){
                JSONArray jsonArray = jObject.getJSONArray("sports");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsObject =jsonArray.getJSONObject(i);
                    String sport = jsObject.getString("projectName");// 项目
                    int sportid=jsObject.getInt("id");// 项目id
                    ExerciseInfo info=new ExerciseInfo();
                    info.setId(sportid);
                    info.setProjectName(sport);
                    mlist.add(info);
                }
            }
          // Called last because initData reads every field set above.
          initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到登录界面
     */
    private void startLoginActivity(){
        Intent intent = new Intent(mContext, LoginActivity.class);
        try {
            // Clears the stored login data and finishes VenueActivity and PersonalActivity when
            // their static instances are set, then opens login and closes this screen.
            GjtcUtils.cleanData(mContext);
            if (null != VenueActivity.instance) {
                VenueActivity.instance.finish();
            }
            if (null != PersonalActivity.instance) {
                PersonalActivity.instance.finish();
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回
     * @param view
     */
    public void onBack(View view) {
        finish();
    }
}
