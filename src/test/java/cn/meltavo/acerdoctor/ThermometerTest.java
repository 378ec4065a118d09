/*
 * Runs the thermometer tab inside the real tab screen and feeds it BLE advertisements from a
 * ThermometerStandIn through the scan callback that the app registered with the shadow adapter.
 * Most tests go through connect: open the tab, switch Bluetooth on through the enable request,
 * pick the device from the scan list and have its first reading reported. Tests then check the
 * shown value, the alerts and alarm sound, the charts' points read by reflection, and what the
 * server keeps. Time rules are driven by moving stored timestamps back or by advancing the main
 * looper.
 */
package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xclcharts.chart.PointD;

import cn.meltavo.acerdoctor.ble.xic.Bluetooth;
import cn.meltavo.acerdoctor.util.AlarmManager;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.DemoView;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;

import com.ypy.eventbus.EventBus;

import device.ThermometerStandIn;

/**
 * The thermometer tab (MainTabActivity tab 3) with the device stand-in advertising to the scan the
 * app started, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest extends AppTestSupport {
	/**
	 * The app's stored time of its last report; tests move it back to make the next reading due,
	 * and waitReported compares it with the server's newest reading.
	 */
	private static final String LAST_REPORT_TIME = "KEY_LAST_REPORT_THERMOGRAHO_TIME";
	private ShareDataLocal sdl;
	private BluetoothAdapter adapter;
	private UserInfo user;
	private ThermograhoActivity tg;
	private ThermometerStandIn thermometer;
	private BluetoothDevice device;

	/**
	 * Gives each test a phone that has BLE switched off, so the tab must ask to turn it on, with a
	 * new user logged in.
	 */
	@Before
	public void phoneWithBle() throws Exception {
		// Bluetooth keeps its singleton, adapter, receiver and picked address in statics.
		for (String name : new String[] { "mBluetooth", "mContext", "mBluetoothManager", "mBluetoothAdapter", "curBleDeviceAddress", "sdl" }) {
			Field f = Bluetooth.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Starting disabled is what makes the tab's button send the enable request that pick
		// expects.
		shadowOf(adapter).setEnabled(false);
		// Every data source gets a 1000 ms duration and no preparation delay, so the alarm sound
		// can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		sdl = ShareDataLocal.getInstance(app());
		user = loginNewUser();
	}

	@After
	public void leave() {
		// EventBus's default instance outlives the test, so the tab's registration is dropped to
		// keep it from receiving later tests' events.
		if (tg != null) {
			EventBus.getDefault().unregister(tg);
		}
	}

	/**
	 * Clicking the tab makes the tab host start the thermometer activity; the settle lets its
	 * start-up finish.
	 */
	private void openTab() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_item_thermograph).performClick();
		tg = (ThermograhoActivity) main.getLocalActivityManager().getCurrentActivity();
		settle(300);
	}

	/**
	 * Opens the tab, has Bluetooth turned on, scans, picks the thermometer from the list and sends
	 * its first reading.
	 */
	private void connect(int firmware, double celsius) throws Exception {
		pick(firmware, celsius);
		reading(celsius);
		waitReported(1);
	}

	private void pick(int firmware, double celsius) throws Exception {
		openTab();
		// With Bluetooth off, the button asks to enable it; the test turns the adapter on and
		// answers RESULT_OK as the system would.
		tg.findViewById(R.id.thermograph_ble_close_open_btn).performClick();
		Intent enable = nextStarted();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(tg).receiveResult(enable, Activity.RESULT_OK, new Intent());
		device = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
		shadowOf(device).setName("xic01");
		thermometer = new ThermometerStandIn(device, "aaabacadaeaf", firmware);
		thermometer.setBattery(85);
		thermometer.setTemperature(celsius);
		send(thermometer.nextAdvertisement());
		ListView list = (ListView) tg.findViewById(R.id.tg_list_view);
		// The first advertisement must put exactly one device in the scan list, named from the id
		// string.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("元宝儿童医生aaabacadaeaf", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		// Advancing the looper 2.1 s after the pick lets the delayed work run, after which the
		// scan dialog must be hidden.
		list.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertFalse(tg.findViewById(R.id.tg_scan_ble_dialog_layout).isShown());
	}

	private void reading(double celsius) throws Exception {
		thermometer.setTemperature(celsius);
		send(thermometer.nextAdvertisement());
	}

	private void send(byte[] advertisement) throws Exception {
		// Delivers the packet as though the adapter's scan had heard it at -60 dBm, then lets the
		// app's handling settle.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, advertisement);
		settle(300);
	}

	private String value() {
		return ((TextView) tg.findViewById(R.id.thermograph_cur_value_tv)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) tg.findViewById(id)).getText().toString();
	}

	/** Waits until the server keeps n readings of today and the app has stored the last as reported. */
	private void waitReported(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object[] all = reports(new Date());
				// Both must hold: the server has exactly n readings for today, and the app has
				// stored the newest one's createTime as its last report time.
				return all.length == n && sdl.getLongValue(LAST_REPORT_TIME, 0) == ((ParamMap) all[n - 1]).getLong("createTime", 0);
			}
		});
	}

	private Object[] reports(Date day) throws Exception {
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("queryTime", new SimpleDateFormat("yyyy-MM-dd").format(day));
		return (Object[]) call("getReportList", p).get("data");
	}

	private void report(double celsius, long time) throws Exception {
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("temperature", celsius);
		// The chosen time goes as serialNo; the day and chart tests rely on the reading landing at
		// that time.
		p.put("serialNo", String.valueOf(time));
		call("report", p);
	}

	private void consultDoctor() throws Exception {
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("doctorId", "d1");
		// The fever tests call this first, so the user has a consultation with doctor d1.
		call("consult", p);
	}

	/** The showing alert (MyAlertDialog) of the screen, or null. */
	private static Dialog alert() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Newest dialogs come last, so the search runs backwards and returns the most recent one
		// still showing that has a message view.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).isShowing() && all.get(i).findViewById(R.id.txt_msg) != null) {
				return all.get(i);
			}
		}
		return null;
	}

	private static String alertText() {
		Dialog d = alert();
		return d == null ? null : ((TextView) d.findViewById(R.id.txt_msg)).getText().toString();
	}

	private boolean alarmPlaying() throws Exception {
		return ((AlarmManager) field(tg, ThermograhoActivity.class, "alarm")).isPlaying();
	}

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		// getDeclaredField sees only fields declared on c itself, so callers pass the declaring
		// class.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The temperatures the chart view inside the layout draws, series after series. */
	private static List<Double> drawn(View layout) throws Exception {
		return drawn(layout, false);
	}

	/** The temperatures, or with times the times, of the points drawn, series after series. */
	@SuppressWarnings("unchecked")
	private static List<Double> drawn(View layout, boolean times) throws Exception {
		List<Double> values = new ArrayList<Double>();
		if (layout instanceof DemoView) {
			for (Object series : (List<Object>) field(layout, layout.getClass(), "chartData")) {
				for (PointD p : (List<PointD>) field(series, series.getClass(), "points")) {
					// Times stay as they are; temperatures are rounded to two decimals, so 36.2799
					// becomes 36.28 and compares exactly with the tests' values.
					values.add(times ? p.x : Math.round(p.y * 100) / 100.0);
				}
			}
		} else if (layout instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
				values.addAll(drawn(((ViewGroup) layout).getChildAt(i), times));
			}
		}
		return values;
	}

	/** The texts the server keeps for this user's messages, hidden ones too, that contain part. */
	@SuppressWarnings("unchecked")
	private List<String> storedMessages(String part) throws Exception {
		List<String> texts = new ArrayList<String>();
		// The messages list is read under the server's own monitor, so code that locks the server
		// cannot change it during the loop.
		synchronized (server) {
			for (JSONObject m : (List<JSONObject>) field(server, server.getClass(), "messages")) {
				if (m.getString("userId").equals(user.userId) && m.getString("content").contains(part)) {
					texts.add(m.getString("content"));
				}
			}
		}
		return texts;
	}

	@Test
	public void aLoggedOutReadingIsShownInItsBandAndNotReported() throws Exception {
		// With no stored user, the reading is still shown and rated, but it adds nothing to the
		// server's readings.
		ToolsUtil.clearUserInfo(app());
		List<?> readings = (List<?>) field(server, server.getClass(), "readings");
		int before = readings.size();
		pick(2, 36.83);
		reading(36.83);
		// The value shows with one decimal: 36.83 shows as 36.8.
		assertEquals("36.8", value());
		assertEquals("您的宝宝体温正常，请继续观察", text(R.id.thermograph_cur_status_note_tv));
		settle(300);
		assertEquals(before, readings.size());
	}

	@Test
	public void withoutBleTheDeviceButtonOpensTheDeviceScreenAndTheTabCloses() throws Exception {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_item_thermograph).performClick();
		tg = (ThermograhoActivity) main.getLocalActivityManager().getCurrentActivity();
		tg.findViewById(R.id.btn_ble_detail).performClick();
		assertEquals(ThermograhoBleDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Running the tab's onDestroy with BLE absent must not throw.
		new Instrumentation().callActivityOnDestroy(tg);
	}

	@Test
	public void followsThePickedThermometerAndPromptsWhenItIsLost() throws Exception {
		connect(2, 36.28);
		// 36.28 shows as 36.3, while the server keeps the unrounded reading.
		assertEquals("36.3", value());
		assertTrue(text(R.id.thermograph_cur_status_note_tv).endsWith("体温正常，请继续观察"));
		assertEquals("85%", text(R.id.thermograph_ble_power_status));
		assertEquals("[36.3]", drawn(tg.findViewById(R.id.temperature_new_chart_graphic)).toString());
		assertEquals(36.28, Double.parseDouble(((ParamMap) reports(new Date())[0]).getString("temperature", "")), 0.001);

		// nothing heard from the device for three minutes: the next watchdog tick prompts and beeps
		sdl.setLongValue("last_scan_xic_ble_time", System.currentTimeMillis() - 3 * 60 * 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("温度计连接已经断开，请检查连接！", alertText());
		assertTrue(alarmPlaying());
		// the device is heard again: the prompt closes and the beep stops
		reading(36.5);
		// One fresh advertisement both closes the prompt and stops the alarm.
		assertNull(alert());
		assertFalse(alarmPlaying());
	}

	@Test
	public void cancellingTheLostPromptSchedulesNoFeverAlarm() throws Exception {
		connect(2, 36.28);
		sdl.setLongValue("last_scan_xic_ble_time", System.currentTimeMillis() - 3 * 60 * 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("温度计连接已经断开，请检查连接！", alertText());
		// Closing the lost prompt with the negative button, fifteen minutes later, brings nothing
		// back, because no fever was ever read.
		alert().findViewById(R.id.btn_neg).performClick();
		assertFalse(alarmPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertNull(alert());
		assertFalse(alarmPlaying());
	}

	@Test
	public void feverRaisesTheAlarmSnoozesAndTellsTheDoctor() throws Exception {
		consultDoctor();
		connect(2, 38.6);
		assertEquals("您的宝宝正在发烧！", alertText());
		assertTrue(alarmPlaying());
		assertTrue(text(R.id.thermograph_cur_status_note_tv).endsWith("有点发烧，请注意物理降温，咨询元宝医生"));
		// The test waits for the first of the three messages, then counts the other two, each of
		// which must be stored exactly once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return storedMessages("王静医生会及时关注").size() == 1;
			}
		});
		assertEquals(1, storedMessages("温馨提示，用户已建立连接，请及时关注").size());
		assertEquals(1, storedMessages("温馨提示，您的会员体温已超过37.5度,请注意").size());

		// "remind me in 15 minutes"
		alert().findViewById(R.id.btn_neg).performClick();
		assertNull(alert());
		assertFalse(alarmPlaying());
		// Fifteen minutes of looper time bring the fever alert back, with the alarm playing again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertEquals("您的宝宝正在发烧！", alertText());
		assertTrue(alarmPlaying());
	}

	@Test
	public void aSnoozedFeverAlarmDoesNotFireOnceTheScreenIsGone() throws Exception {
		connect(2, 38.6);
		assertEquals("您的宝宝正在发烧！", alertText());
		alert().findViewById(R.id.btn_neg).performClick();
		// Destroying the activity must drop the pending snooze, so nothing shows afterwards.
		new Instrumentation().callActivityOnDestroy(tg);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertNull(alert());
		assertFalse(alarmPlaying());
	}

	@Test
	public void dayHistoryFromTheWeekStripAndTheDatePicker() throws Exception {
		// Readings go at noon yesterday and half an hour later, and near the same time nine days
		// further back, which is ten days ago; day is a plain 24-hour span.
		long day = 24 * 60 * 60 * 1000L;
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, -1);
		c.set(java.util.Calendar.HOUR_OF_DAY, 12);
		long yesterdayNoon = c.getTimeInMillis();
		report(36.6, yesterdayNoon);
		report(38.2, yesterdayNoon + 30 * 60 * 1000);
		report(39.2, yesterdayNoon - 9 * day);
		report(36.8, yesterdayNoon - 9 * day + 40 * 60 * 1000);
		openTab();
		((android.support.v4.view.ViewPager) tg.findViewById(R.id.thermograph_page)).setCurrentItem(1);
		View chart = tg.findViewById(R.id.temperature_chart_24_hour_layout);
		// Every reading lies on an earlier day, so today's chart draws nothing.
		assertEquals(0, drawn(chart).size());

		// yesterday on the week strip (this week's page or the one before)
		String yesterday = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(yesterdayNoon));
		dayOfStrip(tg.findViewById(R.id.calander_week_page), yesterdayNoon).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return drawn(tg.findViewById(R.id.temperature_chart_24_hour_layout)).contains(38.2);
			}
		});
		assertEquals(yesterday, text(R.id.year_month_select_date_tv));
		assertTrue(drawn(tg.findViewById(R.id.temperature_chart_24_hour_layout)).contains(36.6));

		// the date picker, ten days back
		tg.findViewById(R.id.btn_right_oper).performClick();
		Dialog picker = alert();
		Date tenDaysAgo = new Date(yesterdayNoon - 9 * day);
		String[] ymd = new SimpleDateFormat("yyyy-M-d").format(tenDaysAgo).split("-");
		((com.renvotec.view.wheelcity.WheelView) picker.findViewById(R.id.year)).setCurrentItem(Integer.parseInt(ymd[0]) - 1900);
		((com.renvotec.view.wheelcity.WheelView) picker.findViewById(R.id.month)).setCurrentItem(Integer.parseInt(ymd[1]) - 1);
		((com.renvotec.view.wheelcity.WheelView) picker.findViewById(R.id.day)).setCurrentItem(Integer.parseInt(ymd[2]) - 1);
		picker.findViewById(R.id.btn_pos).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return drawn(tg.findViewById(R.id.temperature_chart_24_hour_layout)).contains(36.8);
			}
		});
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(tenDaysAgo), text(R.id.year_month_select_date_tv));
		// the curve falls from 39.2 to 36.8 through the band edges, never above the readings
		List<Double> drawn = drawn(tg.findViewById(R.id.temperature_chart_24_hour_layout));
		// Yesterday's 38.2 must be gone, so the chart was redrawn for the picked day, not added
		// to.
		assertFalse(drawn.contains(38.2));
		assertEquals(39.2, java.util.Collections.max(drawn), 0.001);
	}

	private static TextView dayOfStrip(View v, long time) {
		// The strip's day views carry their Calendar as a tag; two days match when their yyyyMMdd
		// texts are equal, whatever the time of day.
		if (v instanceof TextView && v.getTag() instanceof java.util.Calendar) {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			return f.format(((java.util.Calendar) v.getTag()).getTime()).equals(f.format(new Date(time))) ? (TextView) v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = dayOfStrip(((ViewGroup) v).getChildAt(i), time);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aDayLoadedOrLoadedAgainIsDrawnInTimeOrder() throws Exception {
		long now = System.currentTimeMillis();
		report(37.2, now - 4 * 60 * 1000);
		report(36.8, now - 2 * 60 * 1000);
		openTab();
		final ViewGroup chart = (ViewGroup) tg.findViewById(R.id.temperature_chart_24_hour_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return drawn(chart).contains(37.2);
			}
		});
		assertInTimeOrder(drawn(chart, true));
		// today again from the week strip
		final View before = chart.getChildAt(0);
		dayOfStrip(tg.findViewById(R.id.calander_week_page), now).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return chart.getChildAt(0) != before && drawn(chart).contains(37.2);
			}
		});
		// After the reload, 37.2 and 36.8 are drawn with 37.0 edge points on each side of 37.2,
		// and the times must still rise.
		assertEquals("[37.0, 37.0, 37.2, 37.0, 37.0, 36.8]", drawn(chart).toString());
		assertInTimeOrder(drawn(chart, true));
	}

	private static void assertInTimeOrder(List<Double> times) {
		for (int i = 1; i < times.size(); i++) {
			assertTrue(times.toString(), times.get(i - 1) <= times.get(i));
		}
	}

	@Test
	public void aReportedReadingJoinsTodaysChartOnlyWithItsBandEdges() throws Exception {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, -1);
		c.set(java.util.Calendar.HOUR_OF_DAY, 12);
		long yesterdayNoon = c.getTimeInMillis();
		report(36.6, yesterdayNoon);
		report(38.2, yesterdayNoon + 30 * 60 * 1000);
		connect(2, 36.5);
		// With the last report 61 seconds back, the move to 37.3 is reported.
		sdl.setLongValue(LAST_REPORT_TIME, System.currentTimeMillis() - 61 * 1000);
		reading(37.3);
		waitReported(2);
		final View chart = tg.findViewById(R.id.temperature_chart_24_hour_layout);
		// Today's chart gains 37.3, with two 37.0 edge points between it and 36.5.
		assertEquals("[36.5, 37.0, 37.0, 37.3]", drawn(chart).toString());

		// yesterday on the week strip: a reading reported now stays off it
		dayOfStrip(tg.findViewById(R.id.calander_week_page), yesterdayNoon).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return drawn(chart).contains(38.2);
			}
		});
		// Five minutes back makes 36.9 due; it is reported but, with yesterday showing, stays off
		// the chart.
		sdl.setLongValue(LAST_REPORT_TIME, System.currentTimeMillis() - 5 * 60 * 1000);
		reading(36.9);
		waitReported(3);
		assertTrue(drawn(chart).contains(38.2));
		assertFalse(drawn(chart).contains(36.9));
	}

	@Test
	public void chartDetailDrawsTheDaysReadings() throws Exception {
		report(36.6, System.currentTimeMillis() - 2000);
		report(36.8, System.currentTimeMillis() - 1000);
		openTab();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return drawn(tg.findViewById(R.id.temperature_chart_24_hour_layout)).size() == 2;
			}
		});
		// The detail screen is built from the intent the tab started and draws the same two
		// readings, with 36.8 last.
		tg.findViewById(R.id.tg_cur_goto_detail_chart).performClick();
		Intent next = nextStarted();
		assertEquals(ThermograhoChartDetailActivity.class.getName(), next.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(ThermograhoChartDetailActivity.class, next).setup().get();
		assertEquals("24小时体温", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
		List<Double> drawn = drawn(detail.findViewById(R.id.temperature_chart_layout));
		assertEquals(2, drawn.size());
		assertEquals(36.8, drawn.get(1), 0.001);
	}

	@Test
	public void newerFirmwareIsOfferedPickedAndWrittenToTheDevice() throws Exception {
		// Firmware version 1 on the device makes the tab offer an update once connected.
		connect(1, 36.5);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alert() != null;
			}
		});
		assertEquals("蓝牙固件有版本可以升级，是否要更新？", alertText());
		alert().findViewById(R.id.btn_pos).performClick();
		Intent toDetail = nextStarted();
		assertEquals(ThermograhoBleDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(ThermograhoBleDetailActivity.class, toDetail).setup().get();
		assertEquals("设备ID：aaabacadaeaf  固件版本：1", ((TextView) detail.findViewById(R.id.ble_detail_device_id)).getText().toString());
		assertEquals("升级固件到1.1版本", ((TextView) detail.findViewById(R.id.ble_detail_ota_ver)).getText().toString());

		// the firmware list: the device's own version is refused, 1.1 is picked
		detail.findViewById(R.id.btn_ble_detail).performClick();
		Intent toList = nextStarted();
		final Activity list = Robolectric.buildActivity(ThermograhBleFirmwareActivity.class, toList).setup().get();
		ListView rows = firmwareRows(list);
		firmwareRow(rows, "固件版本：1.0").findViewById(R.id.btn_update_ble_firmware).performClick();
		// Picking 1.0, which the device already has, is refused, and the alert's positive button
		// only closes it.
		assertEquals("当前蓝牙温度计固件已经是1.0版本", alertText());
		alert().findViewById(R.id.btn_pos).performClick();
		firmwareRow(rows, "固件版本：1.1").findViewById(R.id.btn_update_ble_firmware).performClick();
		assertEquals("是否要升级蓝牙固件到1.1版本？", alertText());
		alert().findViewById(R.id.btn_pos).performClick();
		// Confirming 1.1 closes the list with RESULT_OK, and its result is handed to the detail
		// screen by hand.
		assertTrue(list.isFinishing());
		shadowOf(detail).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// Tapping the update line writes the firmware, after which the device reports version 2.
		detail.findViewById(R.id.ble_detail_ota_ver).performClick();
		assertEquals(2, thermometer.getFirmwareVersion());
		assertTrue(detail.isFinishing());

		// The detail screen's own result goes back to the tab, which then shows the disconnected
		// alert.
		shadowOf(tg).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("您的蓝牙已经断开", alertText());
	}

	@Test
	public void aFirmwarePickedAfterCancellingAnotherIsOfferedAndReturned() throws Exception {
		openTab();
		tg.findViewById(R.id.btn_ble_detail).performClick();
		Activity detail = Robolectric.buildActivity(ThermograhoBleDetailActivity.class, nextStarted()).setup().get();
		detail.findViewById(R.id.btn_ble_detail).performClick();
		Activity list = Robolectric.buildActivity(ThermograhBleFirmwareActivity.class, nextStarted()).setup().get();
		ListView rows = firmwareRows(list);
		firmwareRow(rows, "固件版本：1.1").findViewById(R.id.btn_update_ble_firmware).performClick();
		assertEquals("是否要升级蓝牙固件到1.1版本？", alertText());
		// Cancelling the 1.1 prompt leaves no choice behind: the 1.0 picked next is what the
		// result carries, as version code 1.
		alert().findViewById(R.id.btn_neg).performClick();
		firmwareRow(rows, "固件版本：1.0").findViewById(R.id.btn_update_ble_firmware).performClick();
		assertEquals("是否要升级蓝牙固件到1.0版本？", alertText());
		alert().findViewById(R.id.btn_pos).performClick();
		assertEquals(1, ((cn.meltavo.acerdoctor.vo.VersionBle) shadowOf(list).getResultIntent().getParcelableExtra("versionBle")).versionCode);
	}

	/** The firmware list's rows, once its two versions have loaded. */
	private static ListView firmwareRows(Activity list) throws Exception {
		final ListView rows = ((com.pulltorefresh.PullToRefreshListView) list.findViewById(R.id.exclusive_clock_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count includes the pull-to-refresh list's header views, so they are taken
				// off before comparing with 2.
				return rows.getCount() - rows.getHeaderViewsCount() == 2;
			}
		});
		return rows;
	}

	private static View firmwareRow(ListView rows, String name) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// The adapter can include header views, which have no name text and are skipped; each
			// row is built fresh, so clicking it runs the listeners the adapter sets.
			View row = rows.getAdapter().getView(i, null, rows);
			TextView text = (TextView) row.findViewById(R.id.ble_firmware_name_tv);
			if (text != null && text.getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void badCrcAndRepeatedPacketsAreIgnored() throws Exception {
		connect(2, 36.5);
		byte[] packet = thermometer.nextAdvertisement();
		send(packet);
		int points = drawn(tg.findViewById(R.id.temperature_new_chart_graphic)).size();
		// The same packet sent again must add no chart point.
		send(packet);
		thermometer.setTemperature(38.0);
		byte[] bad = thermometer.nextAdvertisement();
		// Flipping the lowest bit of byte 19 damages a packet carrying 38.0, and neither the value
		// nor the chart may take it.
		bad[19] ^= 1;
		send(bad);
		assertEquals("36.5", value());
		assertEquals(points, drawn(tg.findViewById(R.id.temperature_new_chart_graphic)).size());
		reading(36.9);
		assertEquals("36.9", value());
	}

	@Test
	public void negativeValuesShowTheirErrorAndAreNeitherShownNorReported() throws Exception {
		connect(2, 36.5);
		// A negative raw value brings an error alert instead of a temperature and leaves 36.5
		// shown.
		thermometer.setRawTemperature((short) -50);
		send(thermometer.nextAdvertisement());
		assertEquals("超出测量范围的下界", alertText());
		alert().findViewById(R.id.btn_pos).performClick();
		// one error prompt per 15 minutes
		thermometer.setRawTemperature((short) -1);
		send(thermometer.nextAdvertisement());
		assertNull(alert());
		// Moving the last error time back fifteen minutes lets the next error alert show.
		sdl.setLongValue("KEY_THERMOGRAHPO_ERROR_LAST_SHOW_TIME", System.currentTimeMillis() - 15 * 60 * 1000);
		send(thermometer.nextAdvertisement());
		assertEquals("硬件错误", alertText());
		assertEquals("36.5", value());
		assertEquals(1, reports(new Date()).length);
	}

	@Test
	public void alarmFromTheRoundedReadingAtTheAlertValueOncePerRise() throws Exception {
		consultDoctor();
		// 37.44 shows as 37.4 and stays under the alarm; 37.45 shows as 37.5 and raises it.
		connect(2, 37.44);
		assertNull(alert());
		assertTrue(text(R.id.thermograph_cur_status_note_tv).endsWith("有点低烧，请注意物理降温"));
		reading(37.45);
		assertEquals("您的宝宝正在发烧！", alertText());
		assertTrue(alarmPlaying());
		alert().findViewById(R.id.btn_pos).performClick();
		assertFalse(alarmPlaying());
		// still above: no second message; below and above again: a new one (the prompt waits 15 minutes)
		reading(38.0);
		reading(37.0);
		// Staying above and then dropping to 37.0 adds no message.
		assertEquals(1, storedMessages("体温已超过37.5度").size());
		reading(37.6);
		// No alert yet on the new rise to 37.6, while the server gets a second message.
		assertNull(alert());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return storedMessages("体温已超过37.5度").size() == 2;
			}
		});
	}

	@Test
	public void reportSentOnlyWhenEnoughChanged() throws Exception {
		connect(2, 36.5);
		reading(36.6);
		reading(36.8);
		settle(300);
		// While the last report is under a minute old, only the connect reading is reported, even
		// after the value moves by 0.3.
		assertEquals(1, reports(new Date()).length);
		// as if the last report was sent 61 seconds ago
		sdl.setLongValue(LAST_REPORT_TIME, System.currentTimeMillis() - 61 * 1000);
		reading(36.8);
		settle(300);
		// 61 seconds on, 36.8 again is not reported, while the change to 36.9 is.
		assertEquals(1, reports(new Date()).length);
		reading(36.9);
		waitReported(2);
		assertEquals(36.9, Double.parseDouble(((ParamMap) reports(new Date())[1]).getString("temperature", "")), 0.001);
		// five minutes on, any reading is reported
		sdl.setLongValue(LAST_REPORT_TIME, System.currentTimeMillis() - 5 * 60 * 1000);
		reading(36.9);
		waitReported(3);
	}
}
