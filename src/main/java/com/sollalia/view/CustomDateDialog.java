/*
 * Dialog with three number pickers: one for a day, chosen by index from labels counting today
 * onward, and one each for the hour and the minute. On confirm, it turns the choice into epoch
 * milliseconds and gives them to the listener, if one is set.
 */
package com.sollalia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.gj.test.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 选择日期和时间：今天起 30 天内的某天、时、分
 */
public class CustomDateDialog extends Dialog {

	private static final int DAYS = 30;

	private NumberPicker datePicker, hourPicker, minutePicker;
	private OnDateTimeSetListener listener;

	public interface OnDateTimeSetListener {
		/**
		 * Receives epoch milliseconds in the device's default time zone, with seconds and
		 * milliseconds set to zero.
		 */
		void OnDateTimeSet(long date);
	}

	public CustomDateDialog(Context context) {
		super(context, R.style.Dialog);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customdatedialog);
		datePicker = (NumberPicker) findViewById(R.id.np_date);
		hourPicker = (NumberPicker) findViewById(R.id.np_hour);
		minutePicker = (NumberPicker) findViewById(R.id.np_minute);
		String[] days = new String[DAYS];
		Calendar day = Calendar.getInstance();
		// Labels show only month and day, so the year is never displayed.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		for (int i = 0; i < DAYS; i++) {
			days[i] = format.format(day.getTime());
			// Adding one day at a time rolls over month and year ends. For example, a start on
			// 12-30 gives 12-30, 12-31, 01-01 and so on.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		Calendar now = Calendar.getInstance();
		datePicker.setMinValue(0);
		datePicker.setMaxValue(DAYS - 1);
		datePicker.setDisplayedValues(days);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		// The date picker is left at index 0, so the dialog opens on today, at the current hour
		// and minute.
		hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(now.get(Calendar.MINUTE));
		findViewById(R.id.datedialog_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar date = Calendar.getInstance();
				// Index i means today plus i days, matching label i. For example, index 2 on 12-30
				// gives 01-01 of the next year.
				date.add(Calendar.DAY_OF_MONTH, datePicker.getValue());
				date.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
				date.set(Calendar.MINUTE, minutePicker.getValue());
				// Seconds and milliseconds are zeroed so the value lands exactly on the chosen
				// minute.
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.MILLISECOND, 0);
				// The dialog is dismissed before the listener runs, so the listener can open
				// another dialog without this one still showing.
				dismiss();
				if (listener != null) {
					listener.OnDateTimeSet(date.getTimeInMillis());
				}
			}
		});
	}
}
