/*
 * Shows the signed-in user's saved exercise projects as a paged list of ExerciseInfo rows, 10 per
 * page, fetched from the favourites URL with type segment 1. A request sends a GET through
 * HttpConnection. Its messages come back to MyHandle on the main thread, and a reply with data
 * goes to parseJson, which fills mlist and calls initData to bind or refresh ExerciseAdapter.
 * pageNum is shared by every path: onResume and pull-down set it to 1, pull-up adds one, and a
 * failed reply takes one back. A partial wake lock is acquired in request and released by
 * MyHandle.
 */
package com.sollalia.activitys.personal;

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
import com.sollalia.activitys.exercise.ExerciseDetailsActivity;
import com.sollalia.adapter.ExerciseAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的体验项目
 */
public class MyProJectFragment extends Fragment implements OnRefreshListener, View.OnClickListener {

    private static final boolean DEBUG = false;

    /**
     * Also used as the wake lock tag in initView.
     */
    private static final String TAG = "MyProJectFragment";

    private RefreshListView listView;

    /** 运动项目适配器 **/
    private ExerciseAdapter adapter;

    private TextView mEmptyView;

    /**
     * 1-based page number placed in the request URL. Because failures subtract one, a failed
     * pull-down leaves it at 0, and the next pull-up then asks for page 1 again.
     */
    private int pageNum = 1;

    private PowerManager pm;

    /**
     * Made in initView and acquired in request. After setReferenceCounted(false), one release in
     * MyHandle frees it no matter how many acquires came before.
     */
    private PowerManager.WakeLock wl;

    /** 运动项目信息 **/
    private List<ExerciseInfo> mlist = new ArrayList<ExerciseInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container argument is not used; the layout is inflated without a parent.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_refreshlistview, null);

        initView(view);

        // Rows kept in this instance are rebound to a rebuilt view without a new request. With no
        // rows, the current pageNum is fetched if the network is up, otherwise a toast is shown.
        if (mlist.size() > 0) {
            initData();
        } else {
            if (GjtcUtils.isNetworkAvailable(getActivity())) {
                request();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    private void initView(View view) {

        // Taken from the host activity, so initView needs the fragment to be attached.
        pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wl = this.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);

        listView = (RefreshListView) view.findViewById(R.id.listview);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

    }

    /**
     * Binds an adapter over mlist to a new view and refreshes it on later calls, so rows added by
     * parseJson appear.
     */
    private void initData() {

        // The list shows this view in place of rows while mlist is empty.
        if (mEmptyView != null) {
            listView.setEmptyView(mEmptyView);
        }

        // a new view (the first, or one made again by the pager) gets the adapter; later pages
        // only refresh it, so the list keeps its place
        if (listView.getAdapter() == null) {
            adapter = new ExerciseAdapter(getActivity(), mlist, 2);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Reset on each call, so pull gestures on the current view reach onDownPullRefresh and
        // onLoadingMore.
        listView.setOnRefreshListener(this);

    }

    @Override
    public void onDownPullRefresh() {

        // The background step only waits one second, so the header stays up at least that long
        // before onPostExecute does the work on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(1000);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // the delay may end after the user has left and the fragment is detached
                if (getActivity() == null) {
                    return;
                }

                if (GjtcUtils.isNetworkAvailable(getActivity())) {
                    pageNum = 1;
                    request();

                    // request only sends the call, so this repaints the rows held now. Fresh rows
                    // appear when parseJson calls initData.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network),
                            Toast.LENGTH_LONG).show();
                }
                // Hidden once the request is sent or the offline toast shown, without waiting for
                // the reply.
                listView.hideHeaderView();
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
                // the delay may end after the user has left and the fragment is detached
                if (getActivity() == null) {
                    return;
                }

                // The page is advanced only when it is requested (and stepped back if the request
                // fails), so a pull-up while offline asks for the same page again later.
                if (GjtcUtils.isNetworkAvailable(getActivity())) {
                    pageNum++;
                    request();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network),
                            Toast.LENGTH_SHORT).show();
                }
                // Like the header, the footer is hidden before any reply arrives.
                listView.hideFooterView();
            }
        }.execute();

    }

    /**
     * Sends one GET for the current pageNum. With user id 42 and pageNum 3 the URL ends in
     * /favorite/42/1/3/10. Each call makes its own MyHandle, which receives that call's messages.
     */
    private void request() {

        try {
            // Reference counting is turned off after acquiring, so the single release in MyHandle
            // frees the lock. An exception here is only logged, and the request still goes out.
            if (wl != null) {
                wl.acquire();
                wl.setReferenceCounted(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyHandle handler = new MyHandle();

        StringBuffer sb = new StringBuffer("http://www.sports-favorites.example/sports-web/user/favorite");
        // Needs a stored user from getPreUser; that user's id fills the first path segment.
        sb.append("/" + GjtcUtils.getPreUser(getActivity()).getId());
        sb.append("/" + 1);
        sb.append("/" + pageNum);
        sb.append("/" + 10);

        HttpConnection con = new HttpConnection(handler);

        con.get(sb.toString(), null, null, getActivity());


    }

    /**
     * Handles messages by their what value. Start and error messages release the wake lock, an
     * error also undoes the page step, and a JSON reply is read by its code field. Other values
     * are ignored.
     */
    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // the answer may come after the user has left and the fragment is detached
            if (getActivity() == null) {
                if (wl != null) {
                    wl.release();
                }
                return;
            }
            switch (msg.what) {
                case HttpConnection.DID_START:
                    // The lock is freed as soon as the start message arrives, so it is not held
                    // while the reply is awaited.
                    if (wl != null) {
                        wl.release();
                    }
                    break;

                case HttpConnection.DID_ERROR:
                    if (wl != null) {
                        wl.release();
                    }
                    // Undoes the step made by onLoadingMore, so the same page is asked for next
                    // time.
                    pageNum--;
                    break;

                case HttpConnection.JSON_SUCCEED:
                    JSONObject ject;
                    try {
                        // If msg.obj's text is not a JSON object or has no int code, JSONException
                        // is only logged. pageNum stays as it was and the lock is still released
                        // below.
                        ject = new JSONObject(msg.obj.toString());
                        // A null data field at code 200 means no more rows, so the list shows its
                        // end-of-data state (and on page 1 empties it); 401 logs the user out.
                        if (ject.getInt("code") == 200) {
                            if (ject.isNull("data")) {

                                listView.LoadMore();
                                if (pageNum == 1) {
                                    mlist.clear();
                                }
                                initData();

                            } else {
                                parseJson(ject.getJSONArray("data")); // 获取数据
                            }
                        } else if (ject.getInt("code") == 401) {
                            startLoginActivity();

                        } else {
                            // Any other code counts as a failed page, the same as DID_ERROR.
                            pageNum--;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Runs after every JSON reply, whether parsed or not, because the catch does
                    // not return.
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void parseJson(JSONArray dataArray) {

        try {

            // Clearing happens only once a reply with data has arrived, so a refresh keeps the old
            // rows visible until new ones are ready.
            if (pageNum == 1) {
                if (mlist.size() > 0) {
                    mlist.clear();
                }
            }

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject jeObject = dataArray.getJSONObject(i);

                // Each get throws if its key is missing. The catch below then ends the loop: rows
                // already added stay in mlist, but initData is skipped, so they show only at the
                // next adapter refresh.
                int id = jeObject.getInt("id");
                String name = jeObject.getString("name");
                String introduction = jeObject.getString("introduction");
                double price = jeObject.getDouble("price");
                int studentsLimit = jeObject.getInt("studentsLimit");
                int joinNum = jeObject.getInt("joinNum");
                String status = jeObject.getString("status");
                String address = jeObject.getString("address");
                String dataFlag = jeObject.getString("dateFlag");

                ExerciseInfo info = new ExerciseInfo();

                info.setId(id);
                info.setProjectName(name);
                info.setIntroduction(introduction);
                info.setPrice(price);
                info.setStudentsLimit(studentsLimit);
                info.setJoinNum(joinNum);
                info.setAddress(address);
                info.setProState(status);
                info.setDateflag(dataFlag);

                mlist.add(info);

            }

            initData();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears stored data, opens LoginActivity and finishes the host activity. Only
     * ActivityNotFoundException is caught, by which point the data is already cleared.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        try {
            GjtcUtils.cleanData(getActivity());
            startActivity(intent);
            getActivity().finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the details screen with the given id under the extra key "id".
     */
    private void starExerciseDetailsActivity(int exerciseId) {

        try {
            Intent intent = new Intent(getActivity(), ExerciseDetailsActivity.class);
            intent.putExtra("id", exerciseId);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads page 1, and parseJson replaces mlist with the new rows. When
        // offline, the list is left as it was and no toast is shown.
        if (GjtcUtils.isNetworkAvailable(getActivity())) {
            pageNum = 1;
            request();
        }

    }

}
