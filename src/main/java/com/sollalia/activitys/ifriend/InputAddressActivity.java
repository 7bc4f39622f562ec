/*
 * Collects a free-text place typed by the user and hands it back to the launching screen together
 * with the district id, district name and city that came in on the launching Intent. onCreate
 * builds the views, then initView reads the extras through initData. onSave refuses empty input;
 * otherwise it returns the combined name, the raw text and the untouched extras with result code 2
 * and closes. onBack closes without setting a result.
 */
package com.sollalia.activitys.ifriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;

public class InputAddressActivity extends Activity{

	private static final String TAG = InputAddressActivity.class.getSimpleName();
	private static final boolean DEBUG=false;
	
	private Context mContext;
	private EditText nameEt;
	private TextView titleTv;
	
	private int cityId;//区县id
	private String district;//区县
	private String city;//省份，地市
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_address_activity);
		mContext = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		initView();
	}

	private void initView() {
		nameEt = (EditText) findViewById(R.id.et_locale);
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.input_locale));
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();
		// A missing "id" extra comes back as -1 and is returned unchanged by onSave.
		cityId = intent.getIntExtra("id", -1);
		district = intent.getStringExtra("name");
		city = intent.getStringExtra("city");
	}

	public void onSave(View v) {
		if(nameEt.getText().toString().length()==0) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.please_entry_locale), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", cityId);
			// When the district is exactly "全部", replaceAll leaves an empty string, so "name" is
			// only the typed text: "全部" with "Gate 3" gives "Gate 3", while "Xuhui" with "Gate 3"
			// gives "XuhuiGate 3".
			if("全部".equals(district)){
				intent.putExtra("name", district.replaceAll("全部", "")+nameEt.getText().toString());
			}else{
				intent.putExtra("name", district + nameEt.getText().toString());
			}
			intent.putExtra("city", city);
			intent.putExtra("address", nameEt.getText().toString());
			// The caller must test for result code 2 rather than RESULT_OK to pick up these
			// extras.
			setResult(2, intent);
			finish();
		}
	}
	
	public void onBack(View v) {
		finish();
	}
}
