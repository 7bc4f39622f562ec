/*
 * Shows a themed dialog whose message is rendered as HTML and which, depending on the type passed
 * in, has either sure and cancel buttons or none. The constructor only stores the message, type
 * and listener. Views are found and set up in onCreate. Sure notifies the listener before
 * dismissing, while cancel only dismisses.
 */
package com.sollalia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gj.test.R;

public class MyDialog extends Dialog implements android.view.View.OnClickListener
{
	private TextView titleTv;
	private Button sureButton, cancelButton;
	private View view;
	private String titleString;
	private OnMyDialgListener onListener;
	private int type;

	public MyDialog(Context context, String msg, int type,
			OnMyDialgListener onListener)
	{
		super(context, R.style.Dialog);
		this.titleString = msg;
		this.onListener = onListener;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);
		titleTv = (TextView) this.findViewById(R.id.tv_title);
		sureButton = (Button) this.findViewById(R.id.btn_sure);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		view = this.findViewById(R.id.view);

		// 按钮监听
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// 按钮选项
		if (type == 1)
		{
			sureButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		else
		{
			sureButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
		}

		titleTv.setText(Html.fromHtml(titleString));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_sure:
			// Sure with no listener still dismisses.
			if (onListener != null)
			{
				onListener.onSureOnlistener(v);
			}
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}

	}

	public interface OnMyDialgListener
	{
		public void onSureOnlistener(View view);

	}

}
