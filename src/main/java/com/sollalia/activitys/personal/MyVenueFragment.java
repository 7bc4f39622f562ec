/*
 * Shows the signed-in user's saved venues as a paged list of VenueInfo rows, 10 per page, fetched
 * from the favourites URL with type segment 2. onCreateView binds rows already held or sends the
 * first request. Replies to request reach MyHandle; one with data goes to parseJson, which builds
 * each venue, flattening its sports into one text, and then calls initData to bind or refresh
 * VenueAdapter. pageNum is shared by onResume, the pull gestures and the failure paths, which
 * subtract one from it.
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
import com.sollalia.activitys.venue.VenueDetailsActivity;
import com.sollalia.adapter.VenueAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.VenueInfo;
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
public class MyVenueFragment extends Fragment implements OnRefreshListener {

    private static final boolean DEBUG = false;

    /**
     * Also the tag of the wake lock made in initView.
     */
    private static final String TAG = "MyVenueFragment";

    private RefreshListView listView;

    /** 场馆适配器 **/
    private VenueAdapter adapter;

    private TextView mEmptyView;

    /**
     * 1-based page number placed in the URL. A failed reply subtracts one, so after a failed
     * pull-down it is 0 and the next pull-up asks for page 1.
     */
    private int pageNum = 1;

    private PowerManager pm;

    /**
     * Acquired in request and released in MyHandle. After setReferenceCounted(false), a single
     * release frees it.
     */
    private PowerManager.WakeLock wl;

    /** 场馆信息 **/
    private List<VenueInfo> mList = new ArrayList<VenueInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not used; the layout is inflated without a parent.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_refreshlistview, null);

        initView(view);

        // A rebuilt view over rows already held is bound without a request. Otherwise the current
        // page is fetched when the network is up, or a toast is shown.
        if (mList.size() > 0) {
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

        // Comes from the host activity, so initView needs the fragment to be attached.
        pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wl = this.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);

        listView = (RefreshListView) view.findViewById(R.id.listview);

    }


    private void initData() {

        // The list shows this view in place of rows while mList is empty.
        if (mEmptyView != null) {
            listView.setEmptyView(mEmptyView);
        }

        // a new view (the first, or one made again by the pager) gets the adapter; later pages
        // only refresh it, so the list keeps its place
        if (listView.getAdapter() == null) {
            adapter = new VenueAdapter(getActivity(), mList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Set on every call so the current view's pulls reach this fragment.
        listView.setOnRefreshListener(this);

    }

    @Override
    public void onDownPullRefresh() {

        // The background step only sleeps one second, holding the header up before onPostExecute
        // runs on the main thread.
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

                    // The reply has not come yet, so this only repaints current rows; fresh ones
                    // come through parseJson.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network),
                            Toast.LENGTH_LONG).show();
                }
                // Hidden right after sending, or after the offline toast, not on the reply.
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

                // Advanced only when the page is requested (and stepped back if the request
                // fails), so a pull-up while offline asks for the same page again later.
                if (GjtcUtils.isNetworkAvailable(getActivity())) {
                    pageNum++;
                    request();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network),
                            Toast.LENGTH_SHORT).show();
                }
                // Hidden before the reply arrives, just as the header is.
                listView.hideFooterView();
            }
        }.execute();

    }

    /**
     * Handles HttpConnection messages by their what value. Start and error messages release the
     * wake lock, an error also undoes the page step, and a JSON reply is read by its code field.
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
                    // Released as soon as the start message comes, so the lock is not held while
                    // the reply is awaited.
                    if (wl != null) {
                        wl.release();
                    }
                    break;

                case HttpConnection.DID_ERROR:
                    if (wl != null) {
                        wl.release();
                    }
                    // Undoes the step from onLoadingMore so the same page is requested next time.
                    pageNum--;
                    break;

                case HttpConnection.JSON_SUCCEED:
                    JSONObject ject;
                    try {
                        // If the text is not a JSON object or has no int code, JSONException is
                        // only logged. pageNum is unchanged and the lock is still released below.
                        ject = new JSONObject(msg.obj.toString());
                        if (ject.getInt("code") == 200) {
                            if (ject.isNull("data")) {

                                listView.LoadMore();
                                // page 1 without data: the user has no favourites left
                                if (pageNum == 1) {
                                    mList.clear();
                                }
                                initData();

                            } else {
                                parseJson(ject.getJSONArray("data")); // 获取数据
                            }
                        } else if (ject.getInt("code") == 401) {
                            startLoginActivity();
                        } else {
                            // Any other code counts as a failed page, like DID_ERROR.
                            pageNum--;
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Runs after each JSON reply because the catch above does not return.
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
     * Sends a GET for the current pageNum through a new MyHandle. With user id 42 and pageNum 1,
     * the URL ends in /favorite/42/2/1/10.
     */
    private void request() {

        try {
            if (wl != null) {
                // Counting is turned off after the acquire, so the one release in MyHandle frees
                // the lock. Exceptions are only logged.
                wl.acquire();
                wl.setReferenceCounted(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyHandle handler = new MyHandle();

        StringBuffer sb = new StringBuffer("http://www.sports-favorites.example/sports-web/user/favorite");
        // Needs a stored user from getPreUser; that user's id fills the first segment.
        sb.append("/" + GjtcUtils.getPreUser(getActivity()).getId());
        sb.append("/" + 2);
        sb.append("/" + pageNum);
        sb.append("/" + 10);

        HttpConnection con = new HttpConnection(handler);

        con.get(sb.toString(), null, null, getActivity());


    }

    private void parseJson(JSONArray dataArray) {

        try {

            // Cleared only once a reply with data arrives, so a refresh keeps the old rows until
            // the new ones are parsed.
            if (pageNum == 1) {
                if (mList.size() > 0) {
                    mList.clear();
                }
            }

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject jeObject = dataArray.getJSONObject(i);

                // Each get throws on a missing key, which ends the loop through the catch below.
                // Rows added so far stay in mList, but initData is skipped, so they appear only on
                // the next adapter refresh.
                int id = jeObject.getInt("id");
                String name = jeObject.getString("name");
                String phone = jeObject.getString("phone");
                String picture = jeObject.getString("picture");
                String address = jeObject.getString("address");
                String status = jeObject.getString("status");

                // Sport names are joined, each followed by a space. Swim and Tennis give "Swim
                // Tennis " with a trailing space, and an entry without sports gives an empty
                // string.
                StringBuffer stringBuffer = new StringBuffer();

                if (jeObject.has("sports")) {
                    JSONArray jsonArray = jeObject.getJSONArray("sports");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsObject = jsonArray.getJSONObject(j);
                        String sport = jsObject.getString("projectName");

                        stringBuffer.append(sport + " ");

                    }
                }

                VenueInfo info = new VenueInfo();

                info.setPhone(phone);
                info.setId(id);
                info.setAddress(address);
                info.setSmallUrl(picture);
                info.setVenueName(name);
                info.setType(stringBuffer.toString());
                // status arrives as text and is parsed to an int, so "1" gives 1. A non-numeric
                // value throws NumberFormatException, which the catch below takes as any
                // Exception, stopping the parse.
                info.setStatus(Integer.valueOf(status));

                mList.add(info);

            }

            initData();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears stored data, opens LoginActivity and finishes the host activity. Only
     * ActivityNotFoundException is caught, after the data is already cleared.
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
     * Opens VenueDetailsActivity with the given id under the extra key "id".
     */
    private void starVenueDetailsActivity(int venueId) {

        try {
            Intent intent = new Intent(getActivity(), VenueDetailsActivity.class);
            intent.putExtra("id", venueId);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads page 1, whose reply replaces mList. Offline, the list stays and no
        // toast is shown.
        if (GjtcUtils.isNetworkAvailable(getActivity())) {
            pageNum = 1;
            request();
        }

    }

}
