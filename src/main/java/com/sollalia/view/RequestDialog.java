/*
 * Shows a themed prompt dialog with a text hint and two buttons. The commit button goes through
 * the dialog's own onClick, which tells the listener and then dismisses. The cancel button uses a
 * separate listener that only dismisses. Views are found and wired in onCreate.
 */
package com.sollalia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gj.test.R;

/**
 * 
 * 请求的提示框
 * 
 */
public class RequestDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button requestCommitButton;
	private Button requestCancelButton;
	private OnRequestDialogListener onListener;
	private TextView requestTextHint;
	private ImageView appIcon;
	private String texthint;

	public RequestDialog(Context context, String texthint,
			OnRequestDialogListener onListener) {
		super(context, R.style.Dialog);
		this.texthint = texthint;
		this.onListener = onListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_alert_dialog_upgrade);

		// 获取控件
		requestTextHint = (TextView) findViewById(R.id.upgrade_dialog_content);
		requestCommitButton = (Button) findViewById(R.id.upgrade_download_pause);
		requestCancelButton = (Button) findViewById(R.id.upgrade_download_cancel);

		// 文字填充
		requestTextHint.setText(texthint);
		// 按钮监听
		requestCommitButton.setOnClickListener(this);
		requestCancelButton.setOnClickListener(clickListener1);

	}

	/**
	 * Field initialisers run during construction, so this listener already exists when onCreate
	 * attaches it to the cancel button.
	 */
	private View.OnClickListener clickListener1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	@Override
	public void onClick(View arg0) {
		// Only the commit button reaches this method, and the listener is called directly, so the
		// constructor needs a non-null one.
		onListener.onSure(arg0);
		dismiss();
	}

	public interface OnRequestDialogListener {
		public void onSure(View view);
	}
}
