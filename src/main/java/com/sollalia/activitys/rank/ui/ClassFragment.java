/*
 * Shows a paged ranking list for the stored user, ten rows at a time, with 1 as the fixed path
 * segment where CityFragment uses 4. onCreateView fetches a first page only when no rows are held
 * yet. After that, pulling down lowers minPageNum and pulling up raises maxPageNum before
 * startTotalClassRequest builds the URL from the bound chosen by isUp. RankTotalClassHandle parses
 * each reply, puts the rows at the top or the bottom of data, and keeps the page bounds in step,
 * rolling them back on failure. A short or empty page stops paging, and a 401 clears stored data
 * and opens login.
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

public class ClassFragment extends Fragment implements OnRefreshListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "ClassFragment";
    private View mClassView;
    private RefreshListView mClassListView;
    private RankAdapter mAdapter;
    private Context mContext;
    /**
     * Page number from the latest 200 reply, used only to update the two page bounds.
     */
    private int pageNum = 0;
    /**
     * Rows shown by the adapter, each a map of number, avatar and name; being a fragment field, it
     * survives a new view from onCreateView.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Gates onLoadingMore: set true by a 200 reply, and false when a page has fewer than 10 rows
     * or the total is 0.
     */
    private Boolean isBoolean = false;
    /**
     * True means the pending request wants maxPageNum and its rows are appended; false means it
     * wants minPageNum and its rows are inserted at the top.
     */
    private boolean isUp = true;
    /**
     * minPageNum and maxPageNum are the lowest and highest pages loaded; both are 0 until the
     * first 200 reply sets them.
     */
    private int minPageNum = 0;
    private int maxPageNum = 0;
    /**
     * Cleared by the first 200 reply, which copies the server's pageNum into both bounds.
     */
    private boolean isFrist = true;
    private PowerManager pm;
    /**
     * Partial wake lock, acquired by each request and released by the handler on start, reply,
     * error or success.
     */
    private PowerManager.WakeLock wl;
    private static final String total_url = "http://www.sports-app.example/sports-web/user/rank/total";
    private String userName;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mClassView = inflater.inflate(R.layout.share_refreshlistview, null);
        mContext = getActivity();
        initView(mClassView);
        // Held rows are reattached without a new request; with an empty list, the first page is
        // fetched.
        if (data.size() > 0) {
            initAdapter();
        } else {
            if (GjtcUtils.isNetworkAvailable(mContext)) {
                // With isUp true and maxPageNum 0, the first URL ends in /1/0/10; the reply's
                // pageNum then sets both bounds.
                startTotalClassRequest(true);
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
            }

        }
        return mClassView;
    }

    private void initView(View view) {
        // The wake lock is created here because startTotalClassRequest may run straight after
        // initView.
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ClassFragment");
        userName = getArguments().getString("name");
        mClassListView = (RefreshListView) view.findViewById(R.id.listview);
        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
        initAdapter();
    }

    /**
     * 下刷新
     */
    @Override
    public void onDownPullRefresh() {
        // The sleep runs on a background thread; onPostExecute runs on the UI thread, where the
        // request starts and the header is hidden.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                SystemClock.sleep(1000);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Page numbers start at 1, so pulling down on page 1 fetches nothing and only
                // hides the header. The earlier page is asked for even after the last page ended
                // paging at the bottom.
                if (minPageNum > 1) {
                    if (GjtcUtils.isNetworkAvailable(mContext)) {
                        isUp = false;
                        // The bound is lowered before the URL is built so the request names the
                        // new page; a failed reply raises it again.
                        minPageNum--;
                        startTotalClassRequest(true);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs before any reply arrives; the handler notifies again after adding rows.
                mAdapter.notifyDataSetChanged();
                mClassListView.hideHeaderView();

            }
        }.execute();
    }

    /**
     * 上刷新
     */
    @Override
    public void onLoadingMore() {
        // Same pattern as the pull-down: a background sleep, then the UI-thread step that requests
        // the next page or signals the end.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                SystemClock.sleep(1000);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Raised only when the request is made; a failed request steps it back.
                if (GjtcUtils.isNetworkAvailable(mContext)) {
                    if (isBoolean) {
                        isUp = true;
                        maxPageNum++;
                        startTotalClassRequest(true);
                    } else {
                        // With paging stopped, LoadMore is called and no request is made.
                        mClassListView.LoadMore();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
                }

                mAdapter.notifyDataSetChanged();
                mClassListView.hideFooterView();

            }
        }.execute();
    }

    // 获取排行榜成绩数据
    public void startTotalClassRequest(boolean flag) {
        try {
            if (wl != null) {
                // Reference counting is turned off after acquire, so one release frees the lock
                // whatever the number of acquires, and the repeated releases in the handler need
                // not match them.
                wl.acquire();
                wl.setReferenceCounted(false);
            }
            // 设置对象的url
            StringBuffer sfBuffer = new StringBuffer(total_url);
            // 注入用户名
            sfBuffer.append("/" + GjtcUtils.getPreUser(mContext).getUsername());

            // Fixed segment 1; CityFragment sends 4 in this place.
            sfBuffer.append("/1");
            // 如果存在后续点击请求,注入对象的pageNum
            if (flag) {
                if (!isUp) {
                    sfBuffer.append("/" + minPageNum);
                } else {
                    sfBuffer.append("/" + maxPageNum);
                }
                // Ten rows per page, matching the length the handler uses to detect the last page.
                sfBuffer.append("/10");
            }
            // The handler uses isUp and the page bounds as they stand when the reply arrives, not
            // when the request is sent.
            RankTotalClassHandle totalhandler = new RankTotalClassHandle();
            new HttpConnection(totalhandler).get(sfBuffer.toString(), "",
                    null, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new RankAdapter over data on each call and registers this fragment again as the
     * refresh listener.
     */
    private void initAdapter() {
        mAdapter = new RankAdapter(mContext, data, userName);
        mClassListView.setAdapter(mAdapter);
        mClassListView.setOnRefreshListener(this);
    }

    public class RankTotalClassHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnection.DID_START:
                    // The lock is released as soon as the connection starts, so it is held only
                    // while the request is being started.
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                // 请求成功，加载数据
                case HttpConnection.JSON_SUCCEED:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        if (json.getInt("code") == 200) {
                            JSONObject dataJson = json.getJSONObject("data");
                            JSONObject rankJson = dataJson.getJSONObject("rank");
                            pageNum = dataJson.getInt("pageNum");
                            // The bounds only widen: a page below minPageNum lowers it and one
                            // above maxPageNum raises it. Example: bounds 3..3 and a reply for
                            // page 4 give 3..4.
                            if (isFrist) {
                                minPageNum = pageNum;
                                maxPageNum = pageNum;
                                isFrist = false;
                            } else {
                                if (minPageNum > pageNum) {
                                    minPageNum = pageNum;
                                } else if (pageNum > maxPageNum) {
                                    maxPageNum = pageNum;
                                }
                            }
                            isBoolean = true;
                            if (dataJson.getInt("total") != 0) {
                                JSONArray jsonArray = rankJson.getJSONArray("rankList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("number", item.get("position"));
                                    map.put("avatar", R.drawable.gj_default_avatar);
                                    map.put("name", item.get("name"));
                                    // Inserting at index i keeps the earlier page in its own order
                                    // above the older rows; rows x, y, z land at 0, 1 and 2.
                                    if (!isUp) {
                                        data.add(i, map);
                                    } else {
                                        data.add(map);
                                    }
                                }
                                if (jsonArray.length() == 10) {
                                }
                                // Fewer than 10 rows marks the last page and ends paging at the
                                // bottom.
                                if (jsonArray.length() < 10) {
                                    isBoolean = false;
                                    mClassListView.LoadMore();
                                }
                            } else {
                                // A total of 0 shows the empty view and ends paging.
                                if (mEmptyView != null) {
                                    mClassListView.setEmptyView(mEmptyView);
                                }
                                isBoolean = false;
                                mClassListView.LoadMore();
                            }
                        } else {
                            // Rolls back the step the callback made for this direction, so the
                            // next pull retries the same page; after a failed first request,
                            // maxPageNum is -1.
                            if (isUp) { maxPageNum--; } else { minPageNum++; }
                            if (json.getInt("code") == 401) {
                                startLoginActivity(mContext);
                            }
                        }
                        // Called for every parsed reply, including one that only rolled a bound
                        // back.
                        mAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                    }
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                // 服务器异常
                case HttpConnection.DID_ERROR:
                    // A transport error rolls the bound back just as a non-200 code does.
                    if (isUp) { maxPageNum--; } else { minPageNum++; }
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                // Only the wake lock is released here; rows come only from JSON_SUCCEED.
                case HttpConnection.DID_SUCCEED:
                    if (wl != null) {
                        wl.release();
                    }
                    break;
            }
        }
    }

    /**
     * Clears stored data and opens login without finishing any screen, so the hosting activity
     * remains open.
     */
    private void startLoginActivity(Context mContext) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        try {
            GjtcUtils.cleanData(mContext);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
