/*
 * Shows the signed-in user's saved entries as a paged list, 10 per page, fetched from the
 * favourites URL with type segment 3 and drawn by TrainAdapter. Each entry holds an id, name,
 * picture and a nested list of sports. initView sets up the views and wake lock and starts the
 * first load. request sends a GET whose messages reach MyHandle, and a reply with data passes
 * through parseJson into initData. pageNum is shared: onResume and pull-down reset it to 1,
 * pull-up adds one, and failed replies subtract one.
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
import com.sollalia.activitys.exercise.TrainDetailsActivity;
import com.sollalia.adapter.TrainAdapter;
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
 * 我的收藏
 */
public class MyTrainFragment extends Fragment implements OnRefreshListener {

    private static final boolean DEBUG = false;

    /**
     * Used only as the tag of the wake lock made in initView.
     */
    private static final String TAG = "MyProJectFragment";

    private RefreshListView listView;

    /** 运动项目适配器 **/
    private TrainAdapter adapter;

    private TextView mEmptyView;

    /**
     * 1-based page number sent in the URL. After a failed pull-down it is 0, so the next pull-up
     * asks for page 1.
     */
    private int pageNum = 1;

    private PowerManager pm;

    /**
     * Acquired in request and released by MyHandle. Once reference counting is off, one release
     * frees it.
     */
    private PowerManager.WakeLock wl;

    /**
     * Handed to TrainAdapter in initData. parseJson appends to it, and clears it first for page 1.
     */
    List<ExerciseInfo> mlist = new ArrayList<ExerciseInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not used; the layout is inflated without a parent.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_refreshlistview, null);

        initView(view);

        return view;
    }

    private void initView(View view) {

        // Taken from the host activity, so the fragment must be attached.
        pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wl = this.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);

        listView = (RefreshListView) view.findViewById(R.id.listview);

        // The first load starts here, so it runs for each new view. Rows already held are rebound
        // without a request, and otherwise the current page is fetched when the network is up.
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

    }


    private void initData() {

        // The list shows this view instead of rows while mlist is empty.
        if (mEmptyView != null) {
            listView.setEmptyView(mEmptyView);
        }

        // a new view (the first, or one made again by the pager) gets the adapter; later pages
        // only refresh it, so the list keeps its place
        if (listView.getAdapter() == null) {
            adapter = new TrainAdapter(getActivity(), mlist);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Set again on each call, so the current view's gestures reach this fragment.
        listView.setOnRefreshListener(this);

    }

    @Override
    public void onDownPullRefresh() {

        // The background step only sleeps one second; the real work runs on the main thread in
        // onPostExecute.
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

                    // The request is still in flight, so this only repaints rows already held. New
                    // rows arrive through parseJson.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network),
                            Toast.LENGTH_LONG).show();
                }
                // The header is hidden right after the request is sent, or after the offline
                // toast.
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

                // The page is advanced only when it is requested, and stepped back when the
                // request fails, so a failed load-more asks for the same page again.
                if (GjtcUtils.isNetworkAvailable(getActivity())) {
                    pageNum++;
                    request();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network),
                            Toast.LENGTH_SHORT).show();
                }
                // Hidden without waiting for the reply, just as the header is.
                listView.hideFooterView();
            }
        }.execute();

    }

    /**
     * Handles HttpConnection messages by their what value. Start and error messages release the
     * wake lock, and a JSON reply is read by its code field. Other values are ignored.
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
                    // The lock is freed when the start message arrives, so it is not held while
                    // the reply is awaited.
                    if (wl != null) {
                        wl.release();
                    }
                    break;

                case HttpConnection.DID_ERROR:
                    if (wl != null) {
                        wl.release();
                    }
                    pageNum--;
                    // Unlike the other fragments here, an error also shows a service_error toast
                    // after the page step is undone.
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                    break;

                case HttpConnection.JSON_SUCCEED:
                    JSONObject ject;
                    try {
                        // If the text is not a JSON object or lacks an int code, JSONException is
                        // only logged. pageNum is kept, and the lock is still released below.
                        ject = new JSONObject(msg.obj.toString());
                        if (ject.getInt("code") == 200) {
                            if (ject.isNull("data")) {

                                listView.LoadMore();
                                // page 1 without data: the user has no favourites left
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
                            // Any other code is treated as a failed page, like DID_ERROR.
                            pageNum--;
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Runs after each JSON reply, since the catch above does not return.
                    if (wl != null) {
                        wl.release();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends a GET for the current pageNum; its messages go to a new MyHandle. With user id 42 and
     * pageNum 2, the URL ends in /favorite/42/3/2/10.
     */
    private void request() {

        try {
            if (wl != null) {
                // Reference counting is switched off after acquiring, so the one release in
                // MyHandle frees the lock. Exceptions are only logged.
                wl.acquire();
                wl.setReferenceCounted(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyHandle handler = new MyHandle();

        StringBuffer sb = new StringBuffer("http://www.sports-favorites.example/sports-web/user/favorite");
        // Needs a stored user from getPreUser; that user's id is the first path segment.
        sb.append("/" + GjtcUtils.getPreUser(getActivity()).getId());
        sb.append("/" + 3);
        sb.append("/" + pageNum);
        sb.append("/" + 10);

        HttpConnection con = new HttpConnection(handler);

        con.get(sb.toString(), null, null, getActivity());


    }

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

    private void parseJson(JSONArray dataArray) {

        try {

            // The list is cleared only when a reply with data arrives, so a refresh keeps the old
            // rows shown until then.
            if (pageNum == 1) {
                if (mlist.size() > 0) {
                    mlist.clear();
                }
            }

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject jeObject = dataArray.getJSONObject(i);

                // A missing id, name or picture throws and ends the loop through the catch below.
                // Earlier rows stay in mlist.
                int id = jeObject.getInt("id");
                String name = jeObject.getString("name");
                String picture = jeObject.getString("picture");


                // 计算运动项目
                List<ExerciseInfo> sportList = new ArrayList<ExerciseInfo>();
                // sports is optional: without it the entry gets an empty sportList. If the key is
                // present, each element needs projectName and id, or the parse stops.
                if (jeObject.has("sports")) {
                    JSONArray jsonArray = jeObject.getJSONArray("sports");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsObject = jsonArray.getJSONObject(j);
                        String sport = jsObject.getString("projectName");
                        int sportid = jsObject.getInt("id");

                        // Each nested sport is stored as an ExerciseInfo holding only an id and a
                        // name.
                        ExerciseInfo sInfo = new ExerciseInfo();
                        sInfo.setId(sportid);
                        sInfo.setProjectName(sport);

                        sportList.add(sInfo);

                    }
                }

                ExerciseInfo info = new ExerciseInfo();

                info.setId(id);
                info.setImgUrl(picture);
                info.setProjectName(name);
                info.setSportList(sportList);
                mlist.add(info);

            }

            // Refreshing the list here is what shows parsed rows; a throw before this line leaves
            // the list as it was.
            initData();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens TrainDetailsActivity with the given id under the extra key "coachId".
     */
    private void starTrainDetailsActivity(int coachId) {

        try {
            Intent intent = new Intent(getActivity(), TrainDetailsActivity.class);
            intent.putExtra("coachId", coachId);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads page 1, and the reply replaces mlist. Offline, nothing changes and
        // no toast is shown.
        if (GjtcUtils.isNetworkAvailable(getActivity())) {
            pageNum = 1;
            request();
        }

    }

}
