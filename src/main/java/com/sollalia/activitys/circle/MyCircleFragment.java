/*
 * Shows the signed-in user's own posts in a pull-to-refresh list whose header holds that user's
 * avatar and nickname, loading them from the server ten per page. request builds the page URL from
 * the stored user id and pageNum, holds a partial wake lock and passes a new MyHandle to
 * HttpConnection. MyHandle reacts to the status codes and hands the "data" array to pJson, which
 * fills the shared list that the adapter shows. Pull-to-refresh, onResume and setData set pageNum
 * back to 1 and isLoadMore to true before requesting, while load-more raises pageNum. A 401 reply
 * clears stored data and moves to the login screen.
 */
package com.sollalia.activitys.circle;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.CircleListAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.CircleInfo;
import com.sollalia.bean.CommentInfo;
import com.sollalia.bean.PraiseInfo;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.PullListView;
import com.sollalia.view.RotateLayout;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCircleFragment extends Fragment{
	private static final boolean DEBUG = false;
	private static final String TAG = "MyCircleFragment";
	private Context mContext;
	private PullListView circleLv;
	private RotateLayout rotateLayout;
	private CircleListAdapter adapter;
	private String picture = ""; 
	private String userName; //发表的用户名
	/**
	 * Shared with CircleListAdapter, so every change must be followed by notifyDataSetChanged for
	 * the list view to match.
	 */
	private List<CircleInfo> list = new ArrayList<CircleInfo>();
	private int pageNum = 1; //页数
	/**
	 * Set to false when a reply has a null "data"; reset to true by refresh, onResume and setData.
	 */
	private boolean isLoadMore = true; //加载的时候是否还有下一页
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
    /**
     * The wake lock is created once in initView and reused by every request.
     */
    private PowerManager pm;  
    private PowerManager.WakeLock wl;  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.my_circle_fragment, null);
		initView(view);
		return view;
	}
	

	private void initView(View view) {
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps only the CPU awake while a request is in flight; the screen
        // may still turn off.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);  
		rotateLayout = (RotateLayout) view.findViewById(R.id.rotateLayout);
		
		circleLv = (PullListView) view.findViewById(R.id.lv_circle);
		
		circleLv.setPullHeaderView(getheadView());
		circleLv.setRotateLayout(rotateLayout);
		circleLv.setHeaderDividersEnabled(false);
		adapter = new CircleListAdapter(mContext, list);
		// The listeners and adapter are attached before the first request, so a reply that arrives
		// early has a view to update.
		initData();
		if (GjtcUtils.isNetworkAvailable(mContext)) {
			request(mContext);
		} else {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.Network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		// 获取下一页数据
		circleLv.setOnLoadMoreListener(new PullListView.OnLoadMoreListener<ListView>() {

			@Override
			public void onLoadMore(PullListView refreshView) {
				// The one-second delay keeps the footer visible briefly before it is closed and
				// the next page is asked for.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						circleLv.onCompleteRefresh();
						// pageNum grows only while the server still returns data and the request is
						// sent; once isLoadMore is false, pulls just close the footer.
						if(isLoadMore){
							if (GjtcUtils.isNetworkAvailable(mContext)) {
								pageNum++;
								request(mContext);
							} else {
                                Toast.makeText(mContext,
                                        mContext.getResources().getString(R.string.open_the_network),
                                        Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, 1000);
			}
		});
		circleLv.setAdapter(adapter);
		
		circleLv.setOnRefreshListener(new PullListView.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullListView refreshView) {
				// The reload runs one second after the pull, on the main thread that created this
				// Handler.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						circleLv.onCompleteRefresh();
						circleLv.onCompleteRefresh();
						if (GjtcUtils.isNetworkAvailable(mContext)) {
							// Resetting to page 1 makes pJson clear the list when the reply arrives;
							// later pages can be loaded again.
							pageNum = 1;
							isLoadMore = true;
							request(mContext);
	
						} else {
							Toast.makeText(mContext, mContext.getResources()
									.getString(R.string.open_the_network),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, 1000);
			}
		});
		
	}
	
	
	@SuppressLint("NewApi")
	private View getheadView(){
		// The header is built once from the stored user, so later changes to the nickname or
		// picture show only after the view is rebuilt.
		View view  = LayoutInflater.from(mContext).inflate(R.layout.my_circle_head, null);
		ImageView headIv = (ImageView) view.findViewById(R.id.siv_img);
		TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
		nameTv.setText(GjtcUtils.getPreUser(mContext).getNickname());
		picture = GjtcUtils.getPreUser(mContext).getPicture();
    	// The stored picture may be null, empty or the text "null"; in each of these cases the
    	// default avatar is shown instead.
    	if(picture != null && !picture.equals("") && !picture.equals("null")){
    		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
    		bitmapUtils.display(headIv, picture);
    	}else{
    		headIv.setImageResource(R.drawable.n_head);
    	}
    	headIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				starCircleDetailActivity();
			}
		});
		return view;
	}
	
	
	@SuppressLint("Wakelock")
	private void request(Context mContext) {
		if(wl != null){
			wl.acquire();//请求期间保持CPU运行
			// With reference counting turned off, a single release from MyHandle frees the lock
			// even if several requests acquired it.
			wl.setReferenceCounted(false);
		}
		
		String url = "http://www.sports-app.example/sports-web/circle/my/";
		StringBuffer sb = new StringBuffer(url);
		sb.append(GjtcUtils.getPreUser(mContext).getId());
		// Path is user id, page number, then page size 10; for user 7 on page 2 it ends in
		// "/7/2/10".
		sb.append("/" + pageNum);
		sb.append("/"+"10");
		// A new handler is made for each request; since request runs on the main thread, the
		// Handler binds to its looper and handleMessage runs there.
		MyHandle handle = new MyHandle();
		new HttpConnection(handle).get(sb.toString(), "", null,
				mContext);
	}
    /**
     * Receives HttpConnection's status messages for one request and updates pageNum, isLoadMore
     * and the list from them.
     */
    public class MyHandle extends Handler
    {

        @Override
        public void handleMessage(Message message) {
            // the answer may come after the user has left and the fragment is detached
            if (getActivity() == null) {
                if (wl != null) {
                    wl.release();
                }
                return;
            }
            switch (message.what) {
                // Codes 0, 1 and 2 only release the wake lock; code 1 also steps the page back and
                // shows a service error toast, and code 5 carries the response body in message.obj.
                case HttpConnection.DID_START:
                    if(wl != null){
            			wl.release();
            		}
                    break;
                case HttpConnection.DID_ERROR:
                    // Stepping back lets the next load-more ask for the same page again: a failed
                    // page 3 leaves pageNum at 2, and the next pull raises it to 3.
                    pageNum = pageNum - 1;
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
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
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj.toString());
                        // Only code 200 fills the list; 401 sends the user to login, and any other
                        // code steps the page back and releases the lock.
                        if (jsonObject.getInt("code") == 200) {
                            if (!jsonObject.isNull("data")) {
                                JSONArray dataArray = jsonObject
                                        .getJSONArray("data");
                                // An empty array changes nothing: the list stays as it was and
                                // isLoadMore stays true.
                                if (dataArray.length() > 0) {
                                    mHasLoadedOnce = true;
                                    pJson(jsonObject.getJSONArray("data"));
                                }

                            }else{
                            	// A null "data" on page 1 means the user has no posts, so the list
                            	// is emptied; on later pages it marks the end of the list.
                            	if(pageNum == 1) list.clear();
                            	isLoadMore = false;
                            	if(adapter != null){
                            		adapter.notifyDataSetChanged();
                            	}
                            }

                        } else if (401 == jsonObject.getInt("code")) {
                            startLoginActivity();
                        } else {
                            pageNum = pageNum - 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(wl != null){
            			wl.release();
            		}
                    break;
            }
        }
    }
	
	/**
	 * Turns each post in the array into a CircleInfo with its comments and praises, then appends
	 * it to list.
	 */
	private void pJson(JSONArray dataArray) {
		try {
			// Page 1 replaces the list; any later page is appended after what is already shown.
			if(pageNum==1 && list.size()>0)list.clear();
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject object = dataArray.getJSONObject(i);
				// getString and getInt throw when a key is missing; the catch then ends the whole
				// loop, posts already added stay in the list and notifyDataSetChanged is skipped.
				userName = object.getString("username");
				int id = object.getInt("id"); //说说id
				int createBy = object.getInt("createBy"); //说说用户id
				// The picture field is overwritten with each post's author image, so after parsing
				// it holds the last post's value.
				picture = object.getString("picture"); //说说用户头像
				String content = object.getString("content"); //说说内容
				String attachment = object.getString("attachment");
				String time = object.getString("time"); //说说发表时间
				int praiseStatus = object.getInt("praiseStatus"); //点赞状态
				String nickname = object.getString("nickname");
						
				List<CommentInfo> commentList = new ArrayList<CommentInfo>();
				// A missing or null "comments" key gives the post an empty comment list rather
				// than null.
				if(!object.isNull("comments")){
					JSONArray commentArray = object.getJSONArray("comments");
					for(int m=0;m<commentArray.length();m++){
						JSONObject commentjObject = commentArray.getJSONObject(m);
						int commentId = commentjObject.getInt("id"); //评论ID
						String username = commentjObject.getString("username");//评论主人的用户名
						long toCommentId = commentjObject.getLong("toCommentId");//被评论的id
						String toCommentUsername	 = commentjObject.getString("toCommentUsername");//被评论的用户名
						String contents = commentjObject.getString("content");//评论内容
						int userId = commentjObject.getInt("createBy");//评论主人的ID
						String commentnickName = commentjObject.getString("nickname");
						String commenttoNickName = commentjObject.getString("toNickname");
						String commenttoCommentNickname = commentjObject.getString("toCommentNickname");
						
						CommentInfo commentInfo = new CommentInfo();
						commentInfo.setId(commentId);
						commentInfo.setUsername(username);
						commentInfo.setToCommentId(toCommentId);
						commentInfo.setToCommentUsername(toCommentUsername);
						commentInfo.setContent(contents);
						commentInfo.setCreateBy(userId);
						commentInfo.setNickname(commentnickName);
						commentInfo.setToCommentNickname(commenttoCommentNickname);
						commentInfo.setToNickname(commenttoNickName);
						commentList.add(commentInfo);
					}
				}
				
				List<PraiseInfo> praiseList = new ArrayList<PraiseInfo>();
				// As with comments, a missing or null "praises" key gives the post an empty praise
				// list.
				if(!object.isNull("praises")){
					
					JSONArray praiseArray = object.getJSONArray("praises");
					for(int n = 0 ;n<praiseArray.length();n++){
						JSONObject praiseObject = praiseArray.getJSONObject(n);
						int no_id = praiseObject.getInt("id"); //点赞ID
						String username = praiseObject.getString("username");//点赞的用户名
						int toId = praiseObject.getInt("toId");//被点赞的id
						int toUserId = praiseObject.getInt("toUserId");//被点赞的用户id
						String toUsername = praiseObject.getString("toUsername");//被点赞的用户名
						int userid = praiseObject.getInt("createBy");//点赞主人的ID
						String praisenickName = praiseObject.getString("nickname");
						String praisetoNickName = praiseObject.getString("toNickname");
						
						PraiseInfo praiseInfo = new PraiseInfo();
						praiseInfo.setId(no_id);
						praiseInfo.setFromUsername(username);
						praiseInfo.setToId(toId);
						praiseInfo.setToUserId(toUserId);
						praiseInfo.setToUsername(toUsername);
						praiseInfo.setCreateBy(userid);
						praiseInfo.setNickname(praisenickName);
						praiseInfo.setToNickname(praisetoNickName);
						praiseList.add(praiseInfo);
					}
				}
				
				CircleInfo info = new CircleInfo();
				info.setNickname(nickname);
				info.setId(id);
				info.setCreateBy(createBy);
				info.setUsername(userName);
				info.setTime(time);
				info.setPicture(picture);
				info.setAttachment(attachment);
				info.setContent(content);
				info.setPraiseStatus(praiseStatus);
				info.setPraiseList(praiseList);
				info.setCommentList(commentList);
				list.add(info);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens CircleDetailActivity for the signed-in user, passing their id, username, picture and
	 * nickname from stored preferences; any exception is silently ignored.
	 */
	private void starCircleDetailActivity(){
		try {
			Intent intent = new Intent(mContext, CircleDetailActivity.class);
			intent.putExtra("userId", GjtcUtils.getPreUser(mContext).getId());
			intent.putExtra("username", GjtcUtils.getPreUser(mContext).getUsername());
			intent.putExtra("picture", GjtcUtils.getPreUser(mContext).getPicture());
			intent.putExtra("nickname", GjtcUtils.getPreUser(mContext).getNickname());
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs on a 401 reply: clears stored user data, finishes the open CircleFragment and
	 * PersonalActivity instances if set, starts LoginActivity and finishes the host activity.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (null != CircleFragment.instance) {
				CircleFragment.instance.finish();
			}
			if (null != PersonalActivity.instance) {
				PersonalActivity.instance.finish();
			}
			startActivity(intent);
			getActivity().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	/**
	 * Lets outside callers reload from page 1; the list is emptied at once, so the view shows no
	 * posts until the reply arrives.
	 */
	public void setData(Context mContext){  
		if(list.size()>0){
			list.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
        pageNum = 1;
        isLoadMore = true;
		if (GjtcUtils.isNetworkAvailable(mContext)) {
			request(mContext);
		} else {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.Network_error),
					Toast.LENGTH_SHORT).show();
		}
    }  
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 1, so returning from another screen shows fresh posts; with no
		// network nothing is shown and no toast appears.
		if(GjtcUtils.isNetworkAvailable(getActivity())){
			pageNum = 1;
			isLoadMore = true;
			request(getActivity());
		}
			
	}
	
	
	
}
