/*
 * Screen that shows the "msg" string passed in its intent and closes when its OK button calls
 * onOk.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gj.test.R;

/**
 * 提示框：显示传入的 msg
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView msgTv = (TextView) findViewById(R.id.alert_message);
		msgTv.setText(getIntent().getStringExtra("msg"));
	}

	public void onOk(View view) {
		finish();
	}
}
