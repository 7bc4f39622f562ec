/*
 * Shows an order summary built from intent extras and lets the user pay by one of two methods
 * picked in a dialog. Picking a method sets payType and calls pay, which posts the choice to the
 * sports server and stores orderCode on code 200. For method 1 the server's orderStatus decides
 * the outcome directly. For method 2 queryOrder asks the WeChat Pay order query for trade_state.
 * showResult then swaps in a result page and sets result code 1 for paid or 2 otherwise, and a 401
 * reply sends the user to login.
 */
package com.sollalia.activitys.exercise;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcConstant;
import com.sollalia.utils.GjtcUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import net.sourceforge.simcpux.WxUtil;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 订单支付：选择支付宝或微信，支付后显示结果；结果码 1 已支付，2 未支付
 */
public class ExerciseOrderActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private TextView titleTv, nameTv, timeTv, totalPriceTv;
	private Button payBtn;
	/**
	 * Created anew on each pay tap. The two method rows dismiss it, so they can only be reached
	 * while it exists.
	 */
	private Dialog payDialog;
	private double price;
	private int id;
	private String projectName, openTime;
	private int payType;// 1 支付宝 2 微信
	/**
	 * Filled from the pay reply and read by queryOrder, which therefore runs only after that reply
	 * arrives.
	 */
	private String orderCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_order_activity);
		mContext = ExerciseOrderActivity.this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		// Missing extras default to 0 or null. A missing openTime is concatenated below as the
		// text null.
		price = getIntent().getDoubleExtra("price", 0);
		id = getIntent().getIntExtra("id", 0);
		projectName = getIntent().getStringExtra("projectName");
		openTime = getIntent().getStringExtra("openTime");

		titleTv = (TextView) findViewById(R.id.tv_title);
		nameTv = (TextView) findViewById(R.id.tv_name);
		timeTv = (TextView) findViewById(R.id.tv_time_sola);
		totalPriceTv = (TextView) findViewById(R.id.tv_total_price);
		payBtn = (Button) findViewById(R.id.btn_pay);
		titleTv.setText(mContext.getResources().getString(R.string.pay_order));
		nameTv.setText(projectName);
		timeTv.setText(mContext.getResources().getString(R.string.open_time) + "   " + openTime);
		totalPriceTv.setText(mContext.getResources().getString(R.string.price) + String.valueOf(price));
		payBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves the pay button and both dialog rows, told apart by view id.
		switch (v.getId()) {
		case R.id.btn_pay:
			payDialog = new Dialog(mContext, R.style.Dialog);
			payDialog.setContentView(R.layout.pay_layout);
			payDialog.findViewById(R.id.rly_alipay).setOnClickListener(this);
			payDialog.findViewById(R.id.rly_weixin).setOnClickListener(this);
			payDialog.show();
			break;
		case R.id.rly_alipay:
			payDialog.dismiss();
			payType = 1;
			pay();
			break;
		case R.id.rly_weixin:
			payDialog.dismiss();
			payType = 2;
			pay();
			break;
		default:
			break;
		}
	}

	// 把支付方式告诉服务器，取得订单号和支付状态
	private void pay() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		try {
			// JsonUtils builds the body from the stored user id, the constant 1, the order id and
			// payType. If building it throws, the exception is only logged.
			params.setBodyEntity(new StringEntity(JsonUtils.getModifiOrderJson(GjtcUtils.getPreUser(mContext).getId(),
					1, id, payType, null).toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = GjtcConstant.SPORT_HOST + GjtcConstant.PAY_NOTIFT_URL;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					// On code 200, orderCode is saved first, because queryOrder needs it. Method 2
					// then checks with WeChat, while method 1 treats orderStatus "1" as paid and
					// anything else as unpaid. Code 401 forces login, and other codes show the
					// server's message.
					if (200 == jsonObject.getInt("code")) {
						JSONObject data = jsonObject.getJSONObject("data");
						orderCode = data.getString("orderCode");
						if (payType == 2) {
							queryOrder();
						} else {
							showResult("1".equals(data.getString("orderStatus")));
						}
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

	// 向微信查询订单是否已支付
	private void queryOrder() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Accept", "application/json");
		params.addHeader("Content-type", "application/json");
		try {
			// WxUtil turns orderCode into the query body.
			params.setBodyEntity(new StringEntity(WxUtil.genOrderCode(orderCode)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "https://api.mch.weixin.qq.com/pay/orderquery";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Counts as paid only when the XML reply decodes and trade_state is SUCCESS. A
				// null map or any other state shows the failure text.
				Map<String, String> resultMap = WxUtil.decodeXml(responseInfo.result.toString());
				showResult(resultMap != null && "SUCCESS".equals(resultMap.get("trade_state")));
			}
		});
	}

	private void showResult(boolean paid) {
		// Replaces the whole layout, so the summary and pay button disappear. The result code is
		// set, but the screen stays open.
		setContentView(R.layout.pay_result);
		((TextView) findViewById(R.id.tv_title)).setText(mContext.getResources().getString(R.string.pay_result_is));
		((TextView) findViewById(R.id.tv_content)).setText(mContext.getResources().getString(paid ? R.string.pay_succuse : R.string.pay_fail));
		setResult(paid ? 1 : 2);
	}

	/**
	 * Clears stored user data and closes the personal screen if it is open, then opens login and
	 * closes this screen. If login cannot be started, the exception is logged and this screen
	 * stays.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onBack(View view) {
		finish();
	}
}
