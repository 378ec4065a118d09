/*
 * Runs the doctor screens — the ask-doctor and find-doctor tabs, doctor detail, term payment,
 * booking, rating and the online doctors list — against the server that AppTestSupport starts.
 * After every click or opened screen the static helpers call quiet, which waits until AsyncTask's
 * thread pool has completed all the tasks it was given and the main looper has nothing queued.
 * Screens started by another screen are opened with next, which takes the intent off Robolectric's
 * queue, so started screens are consumed one at a time in the order they were started. List
 * helpers skip the pull-to-refresh header row, as in the chat test.
 */
package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXPayStandIn;

import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.MessageInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.acerdoctor.wxapi.WXPayEntryActivity;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;

/** The doctors' jobs, reached from the ask-doctor and find-doctor tabs. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest extends AppTestSupport {

	static MainTabActivity tabs() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Lets the first tab's requests answer before the caller reads its views.
		quiet();
		return main;
	}

	/** Runs the main looper until the app's background requests have answered and nothing is queued. */
	static void quiet() throws Exception {
		// AsyncTask's shared pool is a ThreadPoolExecutor, so its task counts can be compared.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The short settle first lets callbacks posted to the looper submit their tasks, so the
		// counts below include them.
		settle(50);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: each submitted task is completed, and the replies they posted to
				// the main looper have run.
				return pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	static Activity current(MainTabActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static void click(Activity a, int id) throws Exception {
		// performClick returns true only when a click listener is attached, so this also checks
		// that the view reacts to clicks.
		assertTrue(a.findViewById(id).performClick());
		quiet();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of a view in the latest dialog. */
	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Opens the next started screen with the intent its caller built. */
	static <T extends Activity> T next(Class<T> cls) throws Exception {
		Intent intent = nextStarted();
		// A null intent means nothing was started; the message names the screen that was expected.
		assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		quiet();
		// Printed to System.out, which AppTestSupport copies into its log as well.
		System.out.println("Screen: " + cls.getSimpleName() + " " + screenText(a));
		return a;
	}

	/** The items of a pull-to-refresh list (its header row left out). */
	static List<Object> rows(Activity a, int id) {
		ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		List<Object> out = new ArrayList<Object>();
		// Starts at 1 to skip the header; for example, an adapter count of 7 gives six items.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			out.add(list.getAdapter().getItem(i));
		}
		return out;
	}

	static String names(Activity a, int id) {
		StringBuilder sb = new StringBuilder();
		for (Object d : rows(a, id)) {
			// Each item is cast to DoctorInfo, so this only works on doctor lists; an empty list
			// gives "".
			sb.append(((DoctorInfo) d).name).append(' ');
		}
		return sb.toString().trim();
	}

	static void tapRow(Activity a, int id, final int index) throws Exception {
		final AdapterView<?> list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The row must exist past the header: index 3 needs an adapter count of at least
				// 5.
				return list.getCount() > index + 1;
			}
		});
		// The adapter position is index + 1 because of the header; the id passed is 0.
		list.performItemClick(null, index + 1, 0);
		quiet();
	}

	static Intent detailOf(String doctorId) {
		return new Intent(app(), DoctorDetailActivity.class).putExtra("doctorId", doctorId);
	}

	/** Buys a family-doctor term on the pay screen of the doctor's detail; the stand-in answers as set. */
	static DoctorDetailPayInfoActivity buyTerm(String doctorId, int monthView) throws Exception {
		DoctorDetailActivity detail = open(DoctorDetailActivity.class, detailOf(doctorId));
		click(detail, R.id.btn_ask_buy_now_doctor);
		DoctorDetailPayInfoActivity pay = next(DoctorDetailPayInfoActivity.class);
		click(pay, monthView);
		click(pay, R.id.btn_confirm_doctor);
		next(WXPayEntryActivity.class);
		return pay;
	}

	@Test
	public void askDoctorTabListsEachDoctorOnceAndGatesTheChat() throws Exception {
		loginNewUser();
		tabs();
		// The test works on this second instance; the first one built above is not read.
		MainTabActivity main = tabs();
		Activity ask = current(main);
		ViewGroup row = (ViewGroup) ask.findViewById(R.id.ask_doctor_all_layout);
		assertEquals(4, row.getChildCount());
		assertEquals("您还没购买会员", text(ask, R.id.ask_doctor_my_doctor_name));

		click(ask, R.id.ask_doctor_chat_btn);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您还没有家庭医生", dialogText(R.id.txt_title));
		// The dialog's positive button with an empty card password gives the empty-password toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals("会员卡密码不能为空", toast());
		click(ask, R.id.ask_doctor_kanbing_btn);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vip_card_pwd_et)).setText("88886666");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		quiet();
		assertEquals("会员卡密码无效", toast());
		click(ask, R.id.ask_doctor_clock_btn);
		// The link switches tabs inside the group instead of starting a screen, so nothing is on
		// the started queue.
		ShadowDialog.getLatestDialog().findViewById(R.id.vip_goto_by_home_doctor_tv).performClick();
		assertEquals(FindDoctorActivity.class, current(main).getClass());
		assertNull(nextStarted());
		// None of the refused paths changed the stored user's type.
		assertEquals(0, ToolsUtil.getUserInfo(app()).type);

		main = tabs();
		click(current(main), R.id.ask_doctor_my_doctor_layout);
		assertEquals(FindDoctorActivity.class, current(main).getClass());
	}

	@Test
	public void doctorDetailFromTheAskTabShowsTheDoctorAndItsRows() throws Exception {
		loginNewUser();
		MainTabActivity main = tabs();
		Activity ask = current(main);
		((ViewGroup) ask.findViewById(R.id.ask_doctor_all_layout)).getChildAt(0).performClick();
		DoctorDetailActivity d = next(DoctorDetailActivity.class);
		assertEquals("王静", text(d, R.id.doctor_detail_name));
		assertEquals("主任医师", text(d, R.id.doctor_detail_department));
		assertEquals("已服务过1260人", text(d, R.id.doctor_detail_basicCount));
		// With no ratings, the percentages and counts read 0.
		assertEquals("0%", text(d, R.id.doctor_detail_manyi_feichang_progress));
		assertEquals("非常专业(0)", text(d, R.id.doctor_detail_zhuanye_count));
		assertTrue(d.findViewById(R.id.btn_ask_buy_now_doctor).isShown());
		// Picking a day fills in that day's duty hours; the day picked next has none, so the text
		// is empty.
		click(d, R.id.week_zhouyi_tv);
		assertEquals("8:00-17:00", text(d, R.id.doctor_detail_week_zhiban_time_select_tv));
		click(d, R.id.week_zhouri_tv);
		assertEquals("", text(d, R.id.doctor_detail_week_zhiban_time_select_tv));

		click(d, R.id.doctor_detail_wuxian_mengzheng_layout);
		assertEquals("无限问诊", text(next(WuXianWenZhengActivity.class), R.id.top_title));
		click(d, R.id.doctor_detail_mine_clock_layout);
		assertEquals("专享钟点", text(next(ExclusiveClockDetailActivity.class), R.id.top_title));
		click(d, R.id.doctor_detail_wuxian_wenzheng_layout);
		assertEquals("无限加号", text(next(WuXianJiaHaoActivity.class), R.id.top_title));

		// This row finishes the detail with a result that the ask tab acts on.
		click(d, R.id.doctor_detail_tuijian_layout);
		assertTrue(d.isFinishing());
		// ActivityGroup hands an embedded screen's result straight to its onActivityResult.
		((AskDoctorActivity) ask).onActivityResult(0, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		quiet();
		assertEquals(FindActivity.class, current(main).getClass());
	}

	@Test
	public void consultNowIsRefusedWhileTheDoctorIsOffDuty() throws Exception {
		loginNewUser();
		MainTabActivity main = tabs();
		click(main, R.id.tab_item_find_doctor);
		Activity find = current(main);
		List<Object> all = rows(find, R.id.find_doctor_list);
		assertEquals(6, all.size());
		int off = -1, on = -1;
		for (int i = 0; i < all.size(); i++) {
			DoctorInfo doc = (DoctorInfo) all.get(i);
			// off is the first doctor whose onlineStatus is not 2; on is the index of 张华.
			off = doc.onlineStatus != 2 && off < 0 ? i : off;
			on = "张华".equals(doc.name) ? i : on;
		}
		tapRow(find, R.id.find_doctor_list, off);
		DoctorDetailActivity d = next(DoctorDetailActivity.class);
		click(d, R.id.btn_ask_now_doctor);
		assertEquals("您的家庭医生不在线，可咨询平台医生", toast());
		// The refusal is a toast only; no screen is started.
		assertNull(nextStarted());
		tapRow(find, R.id.find_doctor_list, on);
		click(next(DoctorDetailActivity.class), R.id.btn_ask_now_doctor);
		assertEquals(AskDoctorChatActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aLoggedOutUserIsSentToLoginFromTheDetailsConsultAndBuy() throws Exception {
		MainTabActivity main = tabs();
		click(main, R.id.tab_item_find_doctor);
		Activity find = current(main);
		// Row 3 is 张华, as the name check below shows.
		tapRow(find, R.id.find_doctor_list, 3);
		DoctorDetailActivity d = next(DoctorDetailActivity.class);
		assertEquals("张华", text(d, R.id.doctor_detail_name));
		click(d, R.id.btn_ask_now_doctor);
		// With no one logged in, both consult and buy start LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(d, R.id.btn_ask_buy_now_doctor);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aListedDoctorsDutyHoursShowWhenItsDetailCannotLoad() throws Exception {
		MainTabActivity main = tabs();
		click(main, R.id.tab_item_find_doctor);
		Activity find = current(main);
		// Opening port 0 and closing it gives a free port that nothing listens on, so every
		// request to this server address fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// pointAppAtServer sets the real server address again before the next test.
		ShareDataLocal.getInstance(app()).setStringValue(ShareDataLocal.KEY_SERVER_URL,
				"http://127.0.0.1:" + closed.getLocalPort() + "/app");
		tapRow(find, R.id.find_doctor_list, 3);
		DoctorDetailActivity d = next(DoctorDetailActivity.class);
		assertEquals("张华", text(d, R.id.doctor_detail_name));
		// The detail request fails, so the name and duty hours shown come from the row that was
		// tapped in the list.
		assertEquals("0:00-23:00", text(d, R.id.doctor_detail_week_zhiban_time_select_tv));
	}

	@Test
	public void findDoctorFiltersNarrowTheList() throws Exception {
		MainTabActivity main = tabs();
		click(main, R.id.tab_item_find_doctor);
		Activity f = current(main);
		assertEquals("王静 李明 陈芳 张华 刘洋 赵敏", names(f, R.id.find_doctor_list));

		click(f, R.id.find_doctor_city_tv);
		AdapterView<?> provinces = (AdapterView<?>) f.findViewById(R.id.find_doctor_province_list);
		// The province list has no header, so position 2 is the third province.
		assertEquals("浙江省", provinces.getAdapter().getItem(2));
		provinces.performItemClick(null, 2, 0);
		quiet();
		// Choosing a province swaps the doctor list for a hospital list until a hospital is
		// picked.
		assertTrue(f.findViewById(R.id.find_doctor_hospitol_list).isShown());
		assertFalse(f.findViewById(R.id.find_doctor_list).isShown());
		tapRow(f, R.id.find_doctor_hospitol_list, 0);
		assertEquals("刘洋 赵敏", names(f, R.id.find_doctor_list));
		assertTrue(f.findViewById(R.id.find_doctor_list).isShown());

		click(f, R.id.find_doctor_search_keshi_tv);
		tapRow(f, R.id.find_doctor_department_list, 4);
		assertEquals("赵敏", names(f, R.id.find_doctor_list));

		click(f, R.id.find_doctor_search_time_tv);
		int sunday = 0;
		for (int i = 0; i < 7; i++) {
			// Row i stands for the day i + 1 days ahead; seven consecutive days always hold one
			// Sunday, so this finds its row.
			sunday = cn.meltavo.acerdoctor.util.DateUtil.getWeekByAfterCurDay(i + 1).contains("星期天") ? i : sunday;
		}
		tapRow(f, R.id.find_doctor_time_list, sunday);
		// No doctor is on duty that Sunday with the filters above, so the list is empty.
		assertEquals("", names(f, R.id.find_doctor_list));
	}

	@Test
	public void findDoctorSearchesByKeywordAndRefusesAnEmptyOne() throws Exception {
		MainTabActivity main = tabs();
		click(main, R.id.tab_item_find_doctor);
		Activity f = current(main);
		EditText key = (EditText) f.findViewById(R.id.find_doctor_city_search_content_tv);
		key.setText("消化");
		assertTrue(f.findViewById(R.id.find_doctor_search_btn).isShown());
		click(f, R.id.find_doctor_search_btn);
		assertEquals("王静 刘洋", names(f, R.id.find_doctor_list));
		// Clearing the box hides the search button, but its listener stays attached, so click
		// still succeeds.
		click(f, R.id.find_doctor_delete_btn);
		assertFalse(f.findViewById(R.id.find_doctor_search_btn).isShown());
		click(f, R.id.find_doctor_search_btn);
		assertEquals("搜索关键词不能为空", toast());
		// A refused search leaves the last results in place.
		assertEquals("王静 刘洋", names(f, R.id.find_doctor_list));
	}

	@Test
	public void selectModeHandsTheChosenFamilyDoctorBack() throws Exception {
		FindDoctorActivity f = open(FindDoctorActivity.class,
				new Intent(app(), FindDoctorActivity.class).putExtra("isSelect", true));
		// In select mode only these two doctors are listed.
		assertEquals("王静 张华", names(f, R.id.find_doctor_list));
		tapRow(f, R.id.find_doctor_list, 1);
		// Select mode starts the detail for a result instead of with next.
		Intent asked = shadowOf(f).getNextStartedActivityForResult().intent;
		DoctorDetailActivity d = open(DoctorDetailActivity.class, asked);
		// The detail opened for selection hides the buy button and shows a confirm button instead.
		assertFalse(d.findViewById(R.id.btn_ask_buy_now_doctor).isShown());
		click(d, R.id.btn_ask_confirm_doctor);
		shadowOf(f).receiveResult(asked, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		// Row 1 is handed back as doctor d4 in the finder's result.
		assertEquals("d4", ((DoctorInfo) shadowOf(f).getResultIntent().getParcelableExtra("doctor")).id);
	}

	@Test
	public void anUnpaidTermChangesNothing() throws Exception {
		UserInfo user = loginNewUser();
		// WXPayStandIn is not set here, so the payment comes back unpaid.
		DoctorDetailPayInfoActivity pay = buyTerm("d1", R.id.doctor_detail_pay_info_3_month_tv);
		assertEquals("80元", text(pay, R.id.doctor_detail_pay_value_tv));
		assertEquals("提示", dialogText(R.id.txt_title));
		assertEquals("支付失败", dialogText(R.id.txt_msg));
		assertFalse(pay.isFinishing());
		assertEquals(0, ToolsUtil.getUserInfo(app()).type);
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		// The server sends the type as a long, so 0L is compared.
		assertEquals(0L, ((ParamMap) call("getUserInfo", p).get("user")).get("type"));
		// The user still has no doctor on the server.
		assertNull(call("getMyDoctor", p).get("_id"));
	}

	@Test
	public void aPaidTermMakesTheDoctorMineAndBookingTakesItsDutyDays() throws Exception {
		loginNewUser();
		WXPayStandIn.setPaid(server.getUrl());
		DoctorDetailPayInfoActivity pay;
		// try/finally resets WXPayStandIn even when buyTerm fails, so later tests in the run get
		// unpaid replies.
		try {
			pay = buyTerm("d2", R.id.doctor_detail_pay_info_12_month_tv);
		} finally {
			WXPayStandIn.setPaid(null);
		}
		assertEquals("298元", text(pay, R.id.doctor_detail_pay_value_tv));
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// The stored user's type is 3 after the 12-month term.
		assertEquals(3, ToolsUtil.getUserInfo(app()).type);

		MainTabActivity main = tabs();
		// The ask tab now shows d2's name as the user's doctor.
		assertEquals("李明", text(current(main), R.id.ask_doctor_my_doctor_name));
		click(current(main), R.id.ask_doctor_chat_btn);
		assertEquals(AskDoctorChatActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(current(main), R.id.ask_doctor_my_doctor_layout);
		DoctorDetailActivity d = next(DoctorDetailActivity.class);
		assertEquals("我的家庭医生", text(d, R.id.top_title));
		click(d, R.id.btn_ask_yuyue_doctor);
		DoctorDetailWenZhengActivity book = next(DoctorDetailWenZhengActivity.class);
		assertEquals(ToolsUtil.getUserInfo(app()).mobile, text(book, R.id.doctor_detail_wenzheng_contact_phone));
		click(book, R.id.week_zhouyi_tv);
		// A day with no duty hours leaves no time chosen, so confirming is refused.
		click(book, R.id.btn_confirm_doctor);
		assertEquals("请选择预约时间", toast());
		click(book, R.id.week_zhouer_tv);
		// This day has hours, so confirming books and closes the screen.
		assertEquals("9:00-12:00", text(book, R.id.doctor_detail_week_zhiban_time_select_tv));
		click(book, R.id.btn_confirm_doctor);
		assertEquals("预约成功", toast());
		assertTrue(book.isFinishing());
	}

	@Test
	public void aRatingIsCountedInTheDoctorsStatistics() throws Exception {
		UserInfo user = loginNewUser();
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("doctorId", "d6");
		call("consult", p);
		p.remove("doctorId");
		call("autoMessage", p);
		p.put("doctorId", "d4");
		// Starting a consultation with d4 closes the one with d6, which is the entry marked closed
		// "yes" below.
		call("consult", p);
		MessageInfo closed = new MessageInfo();
		for (Object o : (Object[]) call("getMsg", p).get("data")) {
			if ("yes".equals(((ParamMap) o).get("closed"))) {
				// If no entry were marked closed, the screen would get an empty MessageInfo.
				closed.loadFromServerData((ParamMap) o);
			}
		}
		DoctorCommentActivity c = open(DoctorCommentActivity.class,
				new Intent(app(), DoctorCommentActivity.class).putExtra("messageInfo", closed));
		click(c, R.id.doctor_comment_buman_layout);
		click(c, R.id.doctor_comment_type_2);
		click(c, R.id.btn_comment_confirm_doctor);
		assertEquals("评价成功", toast());
		assertTrue(c.isFinishing());

		DoctorDetailActivity d = open(DoctorDetailActivity.class, detailOf("d6"));
		assertEquals("0%", text(d, R.id.doctor_detail_manyi_feichang_progress));
		assertEquals("0%", text(d, R.id.doctor_detail_manyi_yiban_progress));
		// The single rating falls in this bucket, so it gets all 100% and the other two stay at
		// 0%.
		assertEquals("100%", text(d, R.id.doctor_detail_manyi_buman_progress));
		click(d, R.id.manyi_3_layout);
		// The layout picks the rating's detail count, which holds the one rating.
		assertEquals("不友好(1)", text(d, R.id.doctor_detail_huifu_count));
	}

	@Test
	public void famousDoctorsOnlineTakesAConsultation() throws Exception {
		UserInfo user = loginNewUser();
		DoctorOnlineActivity online = open(DoctorOnlineActivity.class, new Intent(app(), DoctorOnlineActivity.class));
		// The list shows four online doctors.
		assertEquals(4, rows(online, R.id.doctor_online_list).size());
		assertTrue(text(online, R.id.doctor_online_nickname).startsWith("在线医生："));
		click(online, R.id.btn_doctor_online_ask);
		assertTrue(online.isFinishing());
		// Asking finishes the screen with RESULT_OK, and the server then has exactly one
		// consultation for the user.
		assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		assertEquals(1, ((Object[]) call("getMsgTypeByTimes", p).get("data")).length);
		tapRow(online, R.id.doctor_online_list, 0);
		// Row 0 opens the detail for 王静.
		assertEquals("王静", text(next(DoctorDetailActivity.class), R.id.doctor_detail_name));
	}
}
