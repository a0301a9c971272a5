/*
 * Builds a dialog with a date picker above a 24-hour time picker, starts both at a given
 * date-time, and writes the choice into an EditText. dateTimePicKDialog creates the pickers, lets
 * init set them, shows the dialog and then computes the first dateTime. Both picker listeners go
 * to onDateChanged, which rebuilds dateTime from the two pickers and shows it as the title. The
 * Set button copies the latest dateTime into the field.
 */
package com.obnorio.hanetong.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框：从initDateTime（"yyyy年MM月dd日 HH:mm"）开始选择，
 * 按"设置"后把选中的时间以同样格式写入输入框。
 */
public class DateTimePickDialogUtil implements OnDateChangedListener, OnTimeChangedListener {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	/**
	 * Holds the last formatted choice, shared by onDateChanged and the Set button. It is null
	 * until the dialog is first shown.
	 */
	private String dateTime;
	private String initDateTime;
	private Activity activity;

	/**
	 * @param activity 调用的Activity
	 * @param initDateTime 初始日期时间，格式为"yyyy年MM月dd日 HH:mm"
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期时间选择框
	 * @param inputDate 显示并接收所选时间的输入框
	 * @return
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		LinearLayout dateTimeLayout = new LinearLayout(activity);
		dateTimeLayout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(activity);
		timePicker = new TimePicker(activity);
		dateTimeLayout.addView(datePicker);
		dateTimeLayout.addView(timePicker);
		init();
		ad = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
					}
				})
				.setNegativeButton("取消", null).show();
		// This runs after show() because onDateChanged sets the title on ad, which is null before
		// this point. It also fills dateTime, so Set works even if nothing is changed.
		onDateChanged(null, 0, 0, 0);
		return ad;
	}

	/** 按初始时间设置两个选择器，初始时间无法解析时用当前时间 */
	private void init() {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(initDateTime));
		} catch (ParseException e) {
			// If parsing fails, the calendar stays at the current time and the pickers start from
			// now.
			e.printStackTrace();
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The time listener is attached only after the hour and minute are set, so those setters
		// cannot reach onDateChanged while ad is still null.
		timePicker.setOnTimeChangedListener(this);
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// The arguments are ignored and both pickers are read, so one method serves date and time
		// changes. Hour 9 and minute 5 give a string ending in "09:05", and the seconds from
		// getInstance are dropped by the format.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		dateTime = sdf.format(calendar.getTime());
		ad.setTitle(dateTime);
	}
}
