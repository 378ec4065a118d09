package com.renvotec.view.wheelview;

import android.view.View;

import com.renvotec.view.wheelcity.OnWheelChangedListener;
import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import cn.meltavo.acerdoctor.R;

/**
 * Date picker on an inflated diy_timepicker: year, month and day wheels. The month passed in is
 * 0-based (Calendar.MONTH); getTime() gives the picked day as yyyy-MM-dd.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/** Screen height in px, used to size the wheel text. */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);

		String[] years = new String[END_YEAR - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(START_YEAR + i);
		}
		String[] months = new String[12];
		for (int i = 0; i < months.length; i++) {
			months[i] = String.valueOf(i + 1);
		}
		wv_year.setViewAdapter(newAdapter(years));
		wv_month.setViewAdapter(newAdapter(months));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setCurrentItem(month);
		updateDays();
		wv_day.setCurrentItem(day - 1);

		// the number of days follows the year and month
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int dayIndex = wv_day.getCurrentItem();
				updateDays();
				wv_day.setCurrentItem(Math.min(dayIndex, wv_day.getViewAdapter().getItemsCount() - 1));
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	private void updateDays() {
		Calendar calendar = new GregorianCalendar(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] days = new String[count];
		for (int i = 0; i < count; i++) {
			days[i] = String.valueOf(i + 1);
		}
		wv_day.setViewAdapter(newAdapter(days));
	}

	private ArrayWheelAdapter<String> newAdapter(String[] items) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(view.getContext(), items);
		// 18 sp on a 1920 px high screen, no smaller than 14 sp
		if (screenheight > 0) {
			adapter.setTextSize(Math.max(14, screenheight * 18 / 1920));
		}
		return adapter;
	}

	/**
	 * The picked day as yyyy-MM-dd, zero-padded.
	 */
	public String getTime() {
		int year = START_YEAR + wv_year.getCurrentItem();
		int month = wv_month.getCurrentItem() + 1;
		int day = wv_day.getCurrentItem() + 1;
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
