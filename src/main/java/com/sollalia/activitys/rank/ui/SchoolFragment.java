/*
 * Shows the school ranking as a list that grows in pages of 10 rows, extending the loaded range
 * upward on pull-down and downward on load-more. The data list is shared with RankAdapter; the
 * handler appends rows from later pages and inserts rows from earlier pages at the top. minPageNum
 * and maxPageNum hold the lowest and highest pages loaded, and isUp tells both
 * startTotalSchoolRequest and the handler which end the current request extends. The first request
 * asks for page 0, and the pageNum in the first successful response sets both bounds. The
 * onDownPullRefresh and onLoadingMore callbacks from RefreshListView are the only steps that move
 * the bounds before a request.
 */
package com.sollalia.activitys.rank.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.adapter.RankAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolFragment extends Fragment implements OnRefreshListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "SchoolFragment";
	private static final String total_url="http://www.sports.example/sports-web/user/rank/total";
	private Context mContext;
	private View mSchoolView;
	private RefreshListView mSchoolListView;
	private TextView mEmptyView;
	private RankAdapter mAdapter;
	private String userName;
	/**翻页识别*/
	private int pageNum = 0;
	/**
	 * true when a request extends the bottom of the list with maxPageNum, false when it extends
	 * the top with minPageNum.
	 */
	private boolean isUp = true;
	/**存放adapter数据源*/
	private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	/**
	 * isBoolean is true after a response with a full page of data. It is cleared when a page has
	 * fewer than 10 rows, which stops further load-more requests.
	 */
	private Boolean isBoolean = false;
	/**
	 * Lowest and highest page numbers loaded so far; both stay 0 until the first successful
	 * response.
	 */
	private int minPageNum = 0;
	private int maxPageNum = 0;
	/**
	 * Cleared by the first successful response, after which bounds only widen.
	 */
	private boolean isFrist = true;
	private PowerManager pm;
	private PowerManager.WakeLock wl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mSchoolView =inflater.inflate(R.layout.share_refreshlistview, null);
		mContext = getActivity();
		
		initView(mSchoolView);
		
		// When this fragment instance already holds rows from an earlier view, they are shown
		// again without a new request.
		if (data.size() > 0) {
			initAdapter();
		} else {
			if (GjtcUtils.isNetworkAvailable(mContext)) {
				startTotalSchoolRequest(true);
			} else {
				Toast.makeText(mContext,
						mContext.getResources()
								.getString(R.string.open_the_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		return mSchoolView;
	}
	
	private void initView(View view){
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				SchoolFragment.class.getSimpleName());
		// Arguments must be set before the view is created, as RankDetailActivity does; userName
		// is handed to RankAdapter with the rows.
		userName = getArguments().getString("name");
		mSchoolListView = (RefreshListView) view.findViewById(R.id.listview);
		mEmptyView = (TextView)view.findViewById(R.id.tv_empty);
		initAdapter();
	}

	@Override
	public void onDownPullRefresh() {
		// The one-second sleep runs off the UI thread, and onPostExecute then runs on the UI
		// thread where the list and adapter can be touched.
		new AsyncTask<Void, Void, Void>() {
			@Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(1000);
                return null;
            }
			
			@Override
            protected void onPostExecute(Void result) {
                
               // Only fetches when a page below 1 is still unloaded, also after the last page ended
               // paging at the bottom. minPageNum is decreased just before the request, so the URL
               // asks for the previous page.
               if(minPageNum>1){
            	   if (GjtcUtils.isNetworkAvailable(mContext)) {
           				isUp=false;
           				minPageNum-=1;
           				startTotalSchoolRequest(true);
       			} else {
       				Toast.makeText(mContext,
       						mContext.getResources()
       								.getString(R.string.open_the_network),
       						Toast.LENGTH_SHORT).show();
       			}
               }
               // The header is hidden at once; rows from the request arrive later through the
               // handler, which notifies the adapter again.
               mAdapter.notifyDataSetChanged();
               mSchoolListView.hideHeaderView();
            }
		}.execute();		
	}

	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>() {
			@Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(1000);
                return null;
            }
			
			@Override
            protected void onPostExecute(Void result) {
                
               
               // maxPageNum is increased just before the request, so the URL asks for the next page.
               // For example, with 3 pages loaded it asks for page 4. A failed request steps it back.
               if (GjtcUtils.isNetworkAvailable(mContext)) {
   				   // When the last response ended paging, no request is sent and the list's
   				   // LoadMore method is called instead.
   				   if(isBoolean){
       				isUp=true;
       				maxPageNum++;
       				startTotalSchoolRequest(true);
       			   }else{
       				   	mSchoolListView.LoadMore();
       				}
   			} else {
   				Toast.makeText(mContext,
   						mContext.getResources()
   								.getString(R.string.open_the_network),
   						Toast.LENGTH_SHORT).show();
   			}
               mAdapter.notifyDataSetChanged();
              
               mSchoolListView.hideFooterView();
            }
		}.execute();	
	}
	
	
	/**
	 * 向服务器发送请求
	 * @param isPage 是否按照分页进行查询
	 */
	public void startTotalSchoolRequest(boolean isPage) {
		// The path is base URL, username, the fixed "/2" segment and, when isPage is true, page
		// number and page size. For example isUp true with maxPageNum 3 gives
		// ".../username/2/3/10".
		try {
			if (wl != null) {
				wl.acquire();
				wl.setReferenceCounted(false);
			}
			StringBuffer sfBuffer = new StringBuffer(total_url);
			//获得用户名
			sfBuffer.append("/" + GjtcUtils.getPreUser(mContext).getUsername());
			sfBuffer.append("/2");
			if (isPage) {
				if(!isUp){
					sfBuffer.append("/" + minPageNum);
				}else{
					sfBuffer.append("/" + maxPageNum);
				}
				sfBuffer.append("/10");
			}
			RankTotalSchoolHandle totalhandler = new RankTotalSchoolHandle();
			// Each request gets its own handler, but all of them share this fragment's bounds and
			// data list.
			new HttpConnection(totalhandler).get(sfBuffer.toString(), "", null,mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class RankTotalSchoolHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.DID_ERROR:
				// A failed request undoes the step taken before it; for example a pull-down that
				// moved minPageNum from 2 to 1 returns it to 2.
				if (isUp) { maxPageNum--; } else { minPageNum++; }
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.service_error),
						Toast.LENGTH_SHORT).show();
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.DID_SUCCEED:
				Log.d(TAG, "HttpConnection.DID_SUCCEED");

				String content = msg.obj.toString();
				Log.d(TAG, "content:" + content);
				if (wl != null) {
					wl.release();
				}
				break;
			default:
				break;
			case HttpConnection.JSON_SUCCEED:
				try {
					JSONObject ject = new JSONObject(msg.obj.toString());
					if (ject.getInt("code")==200) {
						JSONObject mjectJsonObject = ject.getJSONObject("data");
						JSONObject rankJsonObject = mjectJsonObject.getJSONObject("rank");
						// The server's pageNum widens the loaded range: with bounds 2 to 3, a
						// response for page 1 moves minPageNum to 1, and one for page 4 moves
						// maxPageNum to 4.
						pageNum = mjectJsonObject.getInt("pageNum");
						if(isFrist){
							minPageNum=pageNum;
							maxPageNum=pageNum;
							isFrist=false;
						}else{
							if(minPageNum>pageNum){
								minPageNum=pageNum;
							}else if(pageNum>maxPageNum){
								maxPageNum=pageNum;
							}
						}
						JSONObject nJsonObject ;
						// Load-more is allowed by default and turned off below when the page is
						// short or the total is 0.
						isBoolean=true;
						if (mjectJsonObject.getInt("total") != 0) {
							JSONArray jsonArray = rankJsonObject.getJSONArray("rankList");
							for (int i = 0; i < jsonArray.length(); i++) {
								nJsonObject = jsonArray.getJSONObject(i);
								Map<String,Object> map = new HashMap<String, Object>();
								map.put("number",nJsonObject.get("position"));
								map.put("avatar", R.drawable.gj_default_avatar);
								map.put("name",nJsonObject.get("name"));
								// Earlier pages are inserted at index i, so their rows keep server
								// order above the existing rows; rows r0 and r1 go to positions 0
								// and 1.
								if (!isUp) {
									data.add(i,map);
								} else {
									data.add(map);
								}
							}
							if(jsonArray.length()==10){
								
							}
							// A page shorter than 10 rows is treated as the last one, so later
							// load-more gestures send no request.
							if(jsonArray.length()<10){
								isBoolean=false;
								mSchoolListView.LoadMore();
							}
							
						} else {
							// A total of 0 shows the empty text and stops further paging.
							if(mEmptyView!=null){
								mSchoolListView.setEmptyView(mEmptyView);
							}
							isBoolean=false;
							mSchoolListView.LoadMore();
						}
					} else {
						// A failed page is asked for again next time. A 401 code also clears the
						// saved data and opens login.
						if (isUp) { maxPageNum--; } else { minPageNum++; }
						if(ject.getInt("code")==401){
							startLoginActivity(mContext);
						}
					}
					
					// The adapter is notified for every parsed response code, including failures
					// that added no rows.
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/*
	 *  listview初始化数据
	 */
	private void initAdapter(){
		// The adapter wraps the same data list the handler fills, and this fragment becomes the
		// listener for pull-down and load-more.
		mAdapter = new RankAdapter(mContext,data,userName);
		mSchoolListView.setAdapter(mAdapter);
		mSchoolListView.setOnRefreshListener(this);
	}
	
	/**
	 * 清除数据后启动LoginActivity
	 * @param mContext
	 */
	private void startLoginActivity(Context mContext) {
		// Clears the stored data and opens login; unlike RankOverallActivity, the hosting activity
		// is not finished.
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
