/*
 * Online venue booking: the user picks one day from the week list, toggles free time slots, then
 * confirms and submits an order. The venue name and id come from the launching Intent. dataList
 * holds the days from GjtcUtils.getWeekData, seatList holds the slots fetched for the selected
 * day, and checkList holds the chosen subset of seatList. Choosing a day calls request, which
 * clears both slot lists and asks the server for that day's slots, and MyHandle fills seatList
 * from the reply. onOrder swaps in the order-summary layout built from checkList, and onSubmit
 * posts the order, sending the user to login on a 401 reply.
 */
package com.sollalia.activitys.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.SeatMo;
import com.sollalia.bean.VenueInfo;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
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
import org.json.JSONObject;

/**
 * 场馆网上预约：选日期、选空闲场次，提交订单
 */
public class VenueReserveActivity extends Activity {
	private Context mContext;
	private String venueName;
	private int venueId;
	private List<VenueInfo> dataList;
	/**
	 * Slots for the selected day, filled by MyHandle. SeatAdapter renders this list, and the seat
	 * grid indexes into it by click position.
	 */
	private List<SeatMo> seatList = new ArrayList<SeatMo>();
	private List<SeatMo> checkList = new ArrayList<SeatMo>();// 选中的场次
	/**
	 * Index into dataList. Starting at 0 means the first request in onCreate uses the first day of
	 * the week list.
	 */
	private int dataPosition = 0;// 选中的日期
	private DataAdapter dataAdapter;
	private SeatAdapter seatAdapter;
	private TextView totalTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_reserve_activity);
		mContext = this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		venueName = getIntent().getStringExtra("venueName");
		// venueId is 0 when the extra is missing. It is used in the seat URL path and passed into
		// the order JSON.
		venueId = getIntent().getIntExtra("venueId", 0);
		((TextView) findViewById(R.id.tv_title)).setText(venueName);
		totalTv = (TextView) findViewById(R.id.tv_total_price);
		GridView dataGv = (GridView) findViewById(R.id.gv_choose);
		GridView seatGv = (GridView) findViewById(R.id.gridview);
		dataList = GjtcUtils.getWeekData(mContext);
		dataAdapter = new DataAdapter();
		dataGv.setAdapter(dataAdapter);
		seatAdapter = new SeatAdapter();
		seatGv.setAdapter(seatAdapter);
		dataGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The new index is stored before notifyDataSetChanged so DataAdapter marks the
				// right cell activated; the slots for that day are then reloaded.
				dataPosition = position;
				dataAdapter.notifyDataSetChanged();
				request();
			}
		});
		seatGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the clicked slot in or out of checkList, then redraws the grid so the
				// cell's activated state updates, and recomputes the total.
				SeatMo seat = seatList.get(position);
				if (checkList.contains(seat)) {
					checkList.remove(seat);
				} else {
					checkList.add(seat);
				}
				seatAdapter.notifyDataSetChanged();
				showTotal();
			}
		});
		request();
	}

	/**
	 * The text is the total_price label followed by GjtcUtils.getPrice over the current checkList,
	 * so it has to be called after every change to checkList.
	 */
	private void showTotal() {
		totalTv.setText(getString(R.string.total_price) + GjtcUtils.getPrice(checkList));
	}

	/**
	 * 选中日期的空闲场次
	 */
	private void request() {
		// Clearing happens before the network check, so switching day drops the previous day's
		// slots and selections even when offline. The grid and total are refreshed to show the
		// empty state.
		seatList.clear();
		checkList.clear();
		seatAdapter.notifyDataSetChanged();
		showTotal();
		if (!GjtcUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			return;
		}
		// The URL path is the venue id followed by the selected day's getYearData value.
		String url = "http://sports.example/sports-web/stadium/seat/" + venueId + "/"
				+ dataList.get(dataPosition).getYearData();
		// The reply comes back through a new MyHandle created on the UI thread, so seatList and
		// the adapter are updated on that thread.
		new HttpConnection(new MyHandle()).get(url, null, null, mContext);
	}

	public class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only code 200 fills the list, and code 401 sends the user to login. Any other code,
			// or a parse error, leaves seatList as it is.
			switch (msg.what) {
			case HttpConnection.JSON_SUCCEED:
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.getInt("code") == 200) {
						// A null or missing data field adds no slots, but the adapter is still
						// notified. Each array entry becomes a SeatMo built from its id, time and
						// price.
						if (!object.isNull("data")) {
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jObject = array.getJSONObject(i);
								SeatMo seat = new SeatMo();
								seat.setId(jObject.getInt("id"));
								seat.setTime(jObject.getString("time"));
								seat.setPrice(jObject.getDouble("price"));
								seatList.add(seat);
							}
						}
						seatAdapter.notifyDataSetChanged();
					} else if (object.getInt("code") == 401) {
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HttpConnection.DID_ERROR:
				Toast.makeText(mContext, getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * 确认订单
	 */
	public void onOrder(View view) {
		// With nothing selected, a toast is shown and the selection screen stays.
		if (checkList.size() == 0) {
			Toast.makeText(mContext, getString(R.string.please_check_venue_num), Toast.LENGTH_SHORT).show();
			return;
		}
		// Replaces the whole content view with the order layout. From here on, findViewById
		// reaches only the order layout's views, and the booking grids are no longer on screen.
		setContentView(R.layout.venue_order_activity);
		VenueInfo info = dataList.get(dataPosition);
		// Each selected slot's time is joined with a trailing space, e.g. two slots "08:00" and
		// "09:00" give "08:00 09:00 ".
		StringBuffer times = new StringBuffer();
		for (SeatMo seat : checkList) {
			times.append(seat.getTime() + " ");
		}
		((TextView) findViewById(R.id.tv_venue)).setText(venueName);
		((TextView) findViewById(R.id.tv_data)).setText(info.getWeek() + " " + info.getData());
		((TextView) findViewById(R.id.tv_time)).setText(times.toString());
		((TextView) findViewById(R.id.tv_total_price)).setText(getString(R.string.total_price) + GjtcUtils.getPrice(checkList));
	}

	/**
	 * 提交订单：场馆订单类型为2，relId为场馆id，seats为场次id
	 */
	public void onSubmit(View view) {
		// Posts the order with xUtils HttpUtils. The headers carry the session cookie and token
		// read from stored preferences.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		try {
			// The selected slot ids go into a "seats" array, which is added to the JSON object
			// returned by JsonUtils.getProOrderJson before it becomes the request body.
			JSONArray seats = new JSONArray();
			for (SeatMo seat : checkList) {
				seats.put(seat.getId());
			}
			params.setBodyEntity(new StringEntity(JsonUtils.getProOrderJson(GjtcUtils.getPreUser(mContext).getId(),
					2, GjtcUtils.getPrice(checkList), checkList.size(), venueId, 0, null).put("seats", seats).toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://sports.example/sports-web/project/order";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, getString(R.string.service_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Code 200 shows a success toast and closes the screen, code 401 goes to login,
				// and any other code shows the server's "message" field.
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					if (200 == jsonObject.getInt("code")) {
						Toast.makeText(mContext, getString(R.string.submit_succes), Toast.LENGTH_LONG).show();
						finish();
					} else if (401 == jsonObject.getInt("code")) {
						startLoginActivity();
					} else {
						Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 跳转到登录界面
	 */
	private void startLoginActivity() {
		try {
			// Stored user data is cleared before login opens, and this screen is finished so that
			// back does not return to it.
			GjtcUtils.cleanData(mContext);
			startActivity(new Intent(mContext, LoginActivity.class));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBack(View view) {
		finish();
	}

	class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.data_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_week)).setText(dataList.get(position).getWeek());
			((TextView) convertView.findViewById(R.id.tv_data)).setText(dataList.get(position).getData());
			// The activated state marks the selected day so the item background can highlight it.
			convertView.setActivated(position == dataPosition);
			return convertView;
		}
	}

	class SeatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return seatList.size();
		}

		@Override
		public Object getItem(int position) {
			return seatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.seat_item, parent, false);
			}
			SeatMo seat = seatList.get(position);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(seat.getTime());
			((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + seat.getPrice());
			// The cell is activated when its slot is in checkList, which gives chosen cells their
			// highlighted look.
			convertView.setActivated(checkList.contains(seat));
			return convertView;
		}
	}
}
