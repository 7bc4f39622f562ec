/*
 * Shows a paged ranking list for the stored user, ten rows at a time, with 4 as the fixed path
 * segment. Pulling down loads earlier pages and pulling up loads later ones. onCreateView asks for
 * the first page unless rows are already held. The two refresh callbacks move minPageNum or
 * maxPageNum by one and set isUp, and startTotalCityRequest builds the URL from that bound.
 * RankTotalCityHandle gets the reply, inserts or appends rows into data, widens or rolls back the
 * page bounds, and turns paging off when a page comes back short. A 401 clears stored data and
 * opens login.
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

public class CityFragment extends Fragment implements OnRefreshListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "CityFragment";
    private View mCityView;
    private RefreshListView mCityListView;
    private RankAdapter mAdapter;
    private Context mContext;
    /**
     * Page number from the latest 200 reply; it is used only to widen minPageNum and maxPageNum.
     */
    private int pageNum = 0;
    /**
     * Rows of the list, each a map with number, avatar and name; as a fragment field it outlives
     * the view, so a rebuilt view reuses it.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Set true by a 200 reply and false once a page has fewer than 10 rows or the total is 0;
     * onLoadingMore requests another page only while it is true.
     */
    private Boolean isBoolean = false;
    /**
     * Direction of the pending request: true asks for maxPageNum and appends rows, false asks for
     * minPageNum and inserts rows at the top.
     */
    private boolean isUp = true;
    /**
     * minPageNum and maxPageNum bound the pages loaded so far; both start at 0 and are set from
     * the first 200 reply.
     */
    private int minPageNum = 0;
    private int maxPageNum = 0;
    /**
     * True until the first 200 reply, which seeds both bounds from the server's pageNum.
     */
    private boolean isFrist = true;
    private PowerManager pm;
    /**
     * Partial wake lock, acquired by each request and released when the connection reports its
     * start or its outcome.
     */
    private PowerManager.WakeLock wl;
    private static final String total_url = "http://www.sports-app.example/sports-web/user/rank/total";
    private TextView mEmptyView;
    private String userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mCityView = inflater.inflate(R.layout.share_refreshlistview, null);
        mContext = getActivity();
        initView(mCityView);
        // Rows kept from an earlier view are shown again without a fetch; with no rows, the first
        // page is requested.
        if (data.size() > 0) {
            initAdapter();
        } else {
            if (GjtcUtils.isNetworkAvailable(mContext)) {
                // First request: isUp is true and maxPageNum is 0, so the URL ends in /4/0/10, and
                // the pageNum in the reply becomes both bounds.
                startTotalCityRequest(true);
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
            }

        }
        return mCityView;
    }

    private void initView(View view) {
        // The wake lock must exist before startTotalCityRequest, which onCreateView may call right
        // after initView.
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CityFragment");
        userName = getArguments().getString("name");
        mCityListView = (RefreshListView) view.findViewById(R.id.listview);
        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
        initAdapter();
    }

    /**
     * 下刷新
     */
    @Override
    public void onDownPullRefresh() {
        // The one-second sleep runs off the UI thread; onPostExecute then runs on the UI thread,
        // where it starts the request and hides the header.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                SystemClock.sleep(1000);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Pages are 1-based, so there is nothing earlier to fetch once minPageNum is 1. The
                // earlier page is asked for even after the last page ended paging at the bottom.
                if (minPageNum > 1) {
                    if (GjtcUtils.isNetworkAvailable(mContext)) {
                        isUp = false;
                        // The bound is lowered before the request so the URL carries the new page;
                        // a failed reply raises it back.
                        minPageNum--;
                        startTotalCityRequest(true);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
                    }
                }
                // This runs before the reply arrives; the handler notifies again once the rows are
                // added.
                mAdapter.notifyDataSetChanged();
                mCityListView.hideHeaderView();

            }
        }.execute();
    }

    /**
     * 上刷新
     */
    @Override
    public void onLoadingMore() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                SystemClock.sleep(1000);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Incremented only when the request is made; a failed request steps it back.
                if (GjtcUtils.isNetworkAvailable(mContext)) {
                    if (isBoolean) {
                        isUp = true;
                        maxPageNum++;
                        startTotalCityRequest(true);
                    } else {
                        // Paging has stopped, so LoadMore is called instead of a request.
                        mCityListView.LoadMore();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
                }

                mAdapter.notifyDataSetChanged();
                mCityListView.hideFooterView();

            }
        }.execute();
    }

    // 获取全部城市的成绩数据
    public void startTotalCityRequest(boolean flag) {
        try {
            // Turning off reference counting after acquire means one release frees the lock
            // however many times it was acquired, so the handler's several releases need not match
            // the acquires.
            if (wl != null) {
                wl.acquire();
                wl.setReferenceCounted(false);
            }
            // 设置对象的url
            StringBuffer sfBuffer = new StringBuffer(total_url);
            // 注入用户名
            sfBuffer.append("/" + GjtcUtils.getPreUser(mContext).getUsername());

            // Fixed segment 4; ClassFragment builds the same URL with 1 here.
            sfBuffer.append("/4");
            // 如果存在后续点击请求,注入对象的pageNum
            if (flag) {
                if (!isUp) {
                    sfBuffer.append("/" + minPageNum);
                } else {
                    // The page is taken from the bound that the refresh callback just moved,
                    // chosen by isUp.
                    sfBuffer.append("/" + maxPageNum);
                }
                // Ten rows per page, the same count the handler compares a page's length with to
                // spot the last page.
                sfBuffer.append("/10");
            }
            // The handler reads isUp and the page bounds when the reply arrives, not when the
            // request is sent.
            RankTotalCityHandle totalhandler = new RankTotalCityHandle();
            new HttpConnection(totalhandler).get(sfBuffer.toString(), "",
                    null, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new RankAdapter over data and registers this fragment again as the refresh
     * listener.
     */
    private void initAdapter() {
        mAdapter = new RankAdapter(mContext, data, userName);
        mCityListView.setAdapter(mAdapter);
        mCityListView.setOnRefreshListener(this);
    }

    public class RankTotalCityHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnection.DID_START:
                    // Releasing as soon as the connection starts means the wake lock covers only
                    // the time up to the start of the request.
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
                            // Bounds only widen: a lower page lowers minPageNum and a higher one
                            // raises maxPageNum. Example: with bounds 2..2, a reply for page 1
                            // gives 1..2.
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
                                    // A pull-down page is inserted at index i, so it keeps its own
                                    // order above the older rows; rows a and b of page 1 go to
                                    // positions 0 and 1, ahead of page 2.
                                    if (!isUp) {
                                        data.add(i, map);
                                    } else {
                                        data.add(map);
                                    }

                                }
                                if (jsonArray.length() == 10) {
                                }
                                // A page shorter than 10 rows is taken as the last one, so paging
                                // at the bottom stops.
                                if (jsonArray.length() < 10) {
                                    isBoolean = false;
                                    mCityListView.LoadMore();
                                }
                            } else {
                                // A total of 0 shows the empty view and also stops paging.
                                if (mEmptyView != null) {
                                    mCityListView.setEmptyView(mEmptyView);
                                }
                                isBoolean = false;
                                mCityListView.LoadMore();
                            }
                        } else {
                            // Undoes the step the refresh callback made in this request's
                            // direction, so the next pull asks for the same page again; after the
                            // first request, maxPageNum drops from 0 to -1.
                            if (isUp) { maxPageNum--; } else { minPageNum++; }
                            if (json.getInt("code") == 401) {
                                startLoginActivity(mContext);
                            }
                        }
                        // Runs for every parsed reply, including one that rolled a bound back.
                        mAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                    }
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                // 服务器异常
                case HttpConnection.DID_ERROR:
                    // A transport error rolls the bound back the same way a non-200 code does.
                    if (isUp) { maxPageNum--; } else { minPageNum++; }
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                // Only releases the wake lock; rows arrive only through JSON_SUCCEED.
                case HttpConnection.DID_SUCCEED:
                    if (wl != null) {
                        wl.release();
                    }
                    break;
            }
        }
    }

    /**
     * Clears stored data and opens login; no screen is finished, so the hosting activity stays
     * open.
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
