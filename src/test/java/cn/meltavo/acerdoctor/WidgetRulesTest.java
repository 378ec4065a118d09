/*
 * Robolectric tests of two picker widgets, which set wheel positions directly with setCurrentItem
 * and read the results back. The results come from the adapters' item counts or from the text the
 * widgets produce.
 */
package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelview.WheelMain;

/**
 * The widget rules the jobs rest on: the wheel's change notice filling the dependent
 * wheels, and WheelMain's date text.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest extends AppTestSupport {

	@Test
	public void regionPickerFillsCityAndDistrictWheelsFromTheProvince() throws Exception {
		AddressDetailActivity screen = Robolectric.buildActivity(AddressDetailActivity.class).setup().get();
		Button area = (Button) screen.findViewById(R.id.address_area_tv);
		area.performClick();
		// ShadowDialog.getLatestDialog gives the last dialog shown, here the one that the area
		// button's click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView country = (WheelView) dialog.findViewById(R.id.wheelcity_country);
		WheelView city = (WheelView) dialog.findViewById(R.id.wheelcity_city);
		WheelView district = (WheelView) dialog.findViewById(R.id.wheelcity_ccity);
		assertEquals(3, city.getViewAdapter().getItemsCount());
		assertEquals(4, district.getViewAdapter().getItemsCount());

		// Province row 3 has two cities: the city wheel is reset to row 0 and the district wheel
		// is refilled for that city with three districts.
		country.setCurrentItem(3);
		assertEquals(2, city.getViewAdapter().getItemsCount());
		assertEquals(0, city.getCurrentItem());
		assertEquals(3, district.getViewAdapter().getItemsCount());
		// the city wheel stays on row 0 but its new adapter still refills the districts
		country.setCurrentItem(4);
		assertEquals("玄武区", ((TextView) district.getViewAdapter().getItem(0, null, null)).getText().toString());
		city.setCurrentItem(1);
		district.setCurrentItem(2);
		dialog.findViewById(R.id.btn_pos).performClick();
		// Province row 4, city row 1 and district row 2 are joined without separators into the
		// button text.
		assertEquals("江苏苏州虎丘区", area.getText().toString());
	}

	@Test
	public void datePickerTakesZeroBasedMonthAndGivesZeroPaddedDate() throws Exception {
		View view = LayoutInflater.from(app()).inflate(R.layout.diy_timepicker, null);
		WheelMain wheel = new WheelMain(view);
		wheel.initDateTimePicker(2015, 11, 31);
		assertEquals("2015-12-31", wheel.getTime());
		((WheelView) view.findViewById(R.id.year)).setCurrentItem(2016 - 1900);
		((WheelView) view.findViewById(R.id.month)).setCurrentItem(1);
		// Year item 116 is 1900 + 116 = 2016 and month item 1 is February. The day, left at 31,
		// must come back as 29, the last day of February in the leap year 2016.
		assertEquals("2016-02-29", wheel.getTime());
		wheel.initDateTimePicker(2016, 0, 5);
		assertEquals("2016-01-05", wheel.getTime());
	}
}
