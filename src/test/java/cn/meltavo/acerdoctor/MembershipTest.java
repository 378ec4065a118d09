/*
 * Robolectric tests for buying membership cards, for the privilege screen that follows a user's
 * membership type, and for the member pages it opens. Navigation comes from DoctorsTest's static
 * helpers (tabs, current, click, next, open, rows, tapRow, text, toast). buyCard walks the whole
 * purchase, from a discover-tab card row through the doctor choice, the baby details, the
 * birthday, the SMS code and the WeChat payment. It keeps the detail, form and payResult screens
 * in fields for the test to check. Activity results are passed back by hand with receiveResult,
 * screen by screen. buyPaidCard limits the paid answer of WXPayStandIn to one purchase, and
 * serverType reads the membership type the server holds.
 */
package cn.meltavo.acerdoctor;

import static cn.meltavo.acerdoctor.DoctorsTest.click;
import static cn.meltavo.acerdoctor.DoctorsTest.current;
import static cn.meltavo.acerdoctor.DoctorsTest.dialogText;
import static cn.meltavo.acerdoctor.DoctorsTest.next;
import static cn.meltavo.acerdoctor.DoctorsTest.open;
import static cn.meltavo.acerdoctor.DoctorsTest.quiet;
import static cn.meltavo.acerdoctor.DoctorsTest.rows;
import static cn.meltavo.acerdoctor.DoctorsTest.tabs;
import static cn.meltavo.acerdoctor.DoctorsTest.tapRow;
import static cn.meltavo.acerdoctor.DoctorsTest.text;
import static cn.meltavo.acerdoctor.DoctorsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.mm.sdk.openapi.WXPayStandIn;

import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.acerdoctor.wxapi.WXPayEntryActivity;
import cn.meltavo.wall.remote.ParamMap;

/** Membership cards, privileges and the members' screens. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends AppTestSupport {

	/**
	 * ROWS and LABELS run in parallel, in screen order: index i names a privilege row and its
	 * label. rowsShown and the click loop in privilegeRowsFollowTheMembershipType rely on this
	 * pairing, so both arrays must change together.
	 */
	private static final int[] ROWS = { R.id.vip_privilege_one_layout, R.id.vip_privilege_two_layout,
			R.id.vip_privilege_three_layout, R.id.vip_privilege_four_layout, R.id.vip_privilege_fire_layout,
			R.id.vip_privilege_six_layout, R.id.vip_privilege_seven_layout, R.id.vip_privilege_eight_layout,
			R.id.vip_privilege_nine_layout };
	private static final int[] LABELS = { R.id.vip_privilege_one_tv, R.id.vip_privilege_two_tv,
			R.id.vip_privilege_three_tv, R.id.vip_privilege_four_tv, R.id.vip_privilege_fire_tv,
			R.id.vip_privilege_six_tv, R.id.vip_privilege_seven_tv, R.id.vip_privilege_eight_tv,
			R.id.vip_privilege_nine_tv };

	/**
	 * These fields are set by buyCard, which replaces them on every call, so they always hold the
	 * screens of the last purchase.
	 */
	private VipCardDetailActivity detail;
	private VipCardBind2Activity form;
	private WXPayEntryActivity payResult;

	private static Activity discoverTab() throws Exception {
		MainTabActivity main = tabs();
		click(main, R.id.tab_item_discover);
		return current(main);
	}

	/** Buys the card of a discover-tab row: family doctor, baby, SMS code, then WeChat as the stand-in answers. */
	private void buyCard(UserInfo user, int row, int level) throws Exception {
		// The row picks the card on the discover tab; the level is the membership type that card
		// grants.
		click(discoverTab(), row);
		detail = next(VipCardDetailActivity.class);
		click(detail, R.id.btn_vip_card_buy);
		// The same buying intent is kept, so the form's result can later be passed back to the
		// detail screen as the answer to it.
		Intent buying = nextStarted();
		form = open(VipCardBind2Activity.class, buying);
		// Submitting before a doctor is chosen is refused with a toast.
		click(form, R.id.vip_activate_submit_btn);
		assertEquals("请点击选择家庭医生", toast());
		click(form, R.id.vip_card_buy_select_docter_layout);
		Intent select = nextStarted();
		FindDoctorActivity find = open(FindDoctorActivity.class, select);
		tapRow(find, R.id.find_doctor_list, 0);
		Intent pick = nextStarted();
		DoctorDetailActivity doctor = open(DoctorDetailActivity.class, pick);
		click(doctor, R.id.btn_ask_confirm_doctor);
		// Results travel back two screens: doctor detail to the finder, then finder to the form,
		// which then shows the chosen doctor's name.
		shadowOf(find).receiveResult(pick, Activity.RESULT_OK, shadowOf(doctor).getResultIntent());
		shadowOf(form).receiveResult(select, Activity.RESULT_OK, shadowOf(find).getResultIntent());
		assertEquals("王静", text(form, R.id.vip_card_buy_select_doctor_name_tv));

		((EditText) form.findViewById(R.id.vip_activate_baby_name_tv)).setText("小宝");
		// For levels above 3 the parent name and identity number are filled in as well.
		if (level > 3) {
			((EditText) form.findViewById(R.id.vip_activate_parent_name_tv)).setText("宝妈");
			((EditText) form.findViewById(R.id.vip_activate_identity_tv)).setText("440101199001011234");
		}
		// The birthday picker opens as a dialog; btn_pos accepts the date it already shows.
		click(form, R.id.btn_vip_activate_birthday);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		((EditText) form.findViewById(R.id.vip_activate_mobile_tv)).setText(user.mobile);
		click(form, R.id.vip_weixin_get_valid_code_btn);
		((EditText) form.findViewById(R.id.vip_weixin_valid_code_et)).setText(smsCode(user.mobile));
		// The submit runs the payment and leads to WXPayEntryActivity, whose verdict decides
		// whether the form finishes.
		click(form, R.id.vip_activate_submit_btn);
		payResult = next(WXPayEntryActivity.class);
		// An unpaid purchase leaves the form open, so there is no result to hand back.
		if (!form.isFinishing()) {
			return;
		}
		// A paid purchase passes the form's result to the detail screen, which then finishes with
		// RESULT_OK.
		shadowOf(detail).receiveResult(buying, Activity.RESULT_OK, shadowOf(form).getResultIntent());
	}

	private void buyPaidCard(UserInfo user, int row, int level) throws Exception {
		WXPayStandIn.setPaid(server.getUrl());
		try {
			buyCard(user, row, level);
		} finally {
			WXPayStandIn.setPaid(null);
		}
	}

	private static VipPrivilegeActivity privileges() throws Exception {
		MainTabActivity main = tabs();
		click(main, R.id.tab_item_mine);
		click(current(main), R.id.mine_vip_privilege_layout);
		return next(VipPrivilegeActivity.class);
	}

	/**
	 * Joins the labels of the visible rows with single spaces, in ROWS order, and gives an empty
	 * string when no row is visible.
	 */
	private static String rowsShown(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ROWS.length; i++) {
			if (a.findViewById(ROWS[i]).getVisibility() == View.VISIBLE) {
				sb.append(text(a, LABELS[i])).append(' ');
			}
		}
		return sb.toString().trim();
	}

	private static long serverType(UserInfo user) throws Exception {
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		// The server reports the type as a Long; it is 0 for a non-member.
		return (Long) ((ParamMap) call("getUserInfo", p).get("user")).get("type");
	}

	@Test
	public void cardDetailsShowTheLevelItsDoctorsAndPages() throws Exception {
		Activity find = discoverTab();
		// The discover tab shows the price of card 9, and the detail screen repeats it as the text
		// of the buy button.
		assertEquals("¥998", text(find, R.id.find_card_9));
		click(find, R.id.find_card_guard_baijin_layout);
		VipCardDetailActivity d = next(VipCardDetailActivity.class);
		assertEquals("白金卡详情", text(d, R.id.top_title));
		assertEquals("998元", text(d, R.id.btn_vip_card_buy));
		ViewPager pager = (ViewPager) d.findViewById(R.id.image_slide_page);
		// The slide pager holds a single page; the second child of that page opens doctor d4.
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(screenText(d).contains("王静 | 主任医师 | 张华 | 主治医师"));
		((ViewGroup) pager.getChildAt(0)).getChildAt(1).performClick();
		assertEquals("d4", nextStarted().getStringExtra("doctorId"));

		// A note row opens WebTurnViewActivity, titled with the note's name.
		click(d, R.id.vip_card_zhuyuan_note_layout);
		Intent page = nextStarted();
		assertEquals(WebTurnViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("住院医疗", page.getStringExtra("title"));
		// Without a login, the buy button leads to LoginActivity instead of the purchase form.
		click(d, R.id.btn_vip_card_buy);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void anUnpaidPurchaseLeavesTheUserANonMember() throws Exception {
		UserInfo user = loginNewUser();
		// Without setPaid the payment fails with code -1: the pay result screen closes, a failure
		// dialog shows, the form stays open, and the type stays 0 both locally and on the server.
		buyCard(user, R.id.find_card_grow_yue_layout, 1);
		assertEquals("立即支付", text(form, R.id.top_title));
		assertEquals("30元", text(form, R.id.vip_activate_submit_btn));
		assertEquals("支付失败：错误码-1", text(payResult, R.id.weixin_pay_result));
		assertTrue(payResult.isFinishing());
		assertEquals("支付失败", dialogText(R.id.txt_msg));
		assertFalse(form.isFinishing());
		assertEquals(0, ToolsUtil.getUserInfo(app()).type);
		assertEquals(0L, serverType(user));
	}

	@Test
	public void aPaidPurchaseMakesTheUserAMember() throws Exception {
		UserInfo user = loginNewUser();
		// A paid level-6 card sets type 6 locally and on the server, and the detail screen closes
		// with RESULT_OK.
		buyPaidCard(user, R.id.find_card_guard_yin_layout, 6);
		assertEquals("支付成功", text(payResult, R.id.weixin_pay_result));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(6, ToolsUtil.getUserInfo(app()).type);
		assertEquals(6L, serverType(user));
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void aCardPasswordIsRefused() throws Exception {
		UserInfo user = loginNewUser();
		Activity find = discoverTab();
		assertEquals("我要绑定", text(find, R.id.btn_bind_oper));
		click(find, R.id.btn_bind_oper);
		VipCardValidActivity valid = next(VipCardValidActivity.class);
		// An empty card number is refused first; a number with no valid card password is refused
		// next, nothing starts and the server type stays 0.
		click(valid, R.id.vip_card_valid_submit_btn);
		assertEquals("会员卡号不能为空", toast());
		((EditText) valid.findViewById(R.id.vip_card_num_valid_et)).setText("1234567890");
		click(valid, R.id.vip_card_valid_submit_btn);
		assertEquals("会员卡密码无效", toast());
		assertNull(nextStarted());
		assertFalse(valid.isFinishing());
		assertEquals(0L, serverType(user));
	}

	@Test
	public void privilegeRowsFollowTheMembershipType() throws Exception {
		UserInfo user = loginNewUser();
		MainTabActivity main = tabs();
		click(main, R.id.tab_item_mine);
		click(current(main), R.id.mine_vip_privilege_layout);
		// A non-member gets a dialog instead of the privilege screen.
		assertEquals("你还没有购买会员", dialogText(R.id.txt_msg));
		assertNull(nextStarted());

		// Every higher card adds rows: type 3 shows two rows, type 6 four, type 7 five and type 9
		// all nine.
		buyPaidCard(user, R.id.find_card_grow_year_layout, 3);
		VipPrivilegeActivity p = privileges();
		assertEquals("年卡会员专享", text(p, R.id.vip_privilege_type_tv));
		assertEquals("我的家庭医生 我的专属时钟", rowsShown(p));
		buyPaidCard(user, R.id.find_card_guard_yin_layout, 6);
		assertEquals("我的家庭医生 我的专属时钟 意外医疗 意外伤害", rowsShown(privileges()));
		buyPaidCard(user, R.id.find_card_guard_gold_layout, 7);
		assertEquals("我的家庭医生 我的专属时钟 意外医疗 意外伤害 门诊医疗", rowsShown(privileges()));
		buyPaidCard(user, R.id.find_card_guard_baijin_layout, 9);
		p = privileges();
		assertEquals("我的家庭医生 我的专属时钟 意外医疗 意外伤害 门诊医疗 住院医疗 问名医 我的体检报告 专家直播互动",
				rowsShown(p));

		// opens[i] is the activity that row i must start, aligned with ROWS; rows that start
		// WebTurnViewActivity also pass their label as the title.
		Class<?>[] opens = { DoctorDetailActivity.class, ExclusiveClockActivity.class, WebTurnViewActivity.class,
				WebTurnViewActivity.class, WebTurnViewActivity.class, WebTurnViewActivity.class,
				DoctorOnlineActivity.class, ExaminationReportActivity.class, ExpertInteractActivity.class };
		for (int i = 0; i < ROWS.length; i++) {
			click(p, ROWS[i]);
			Intent started = nextStarted();
			assertEquals(opens[i].getName(), started.getComponent().getClassName());
			if (opens[i] == WebTurnViewActivity.class) {
				assertEquals(text(p, LABELS[i]), started.getStringExtra("title"));
			}
		}
	}

	@Test
	public void webPageShowsItsTitleAndAddress() throws Exception {
		// The page address is the server URL with /app replaced by /page/video.
		String url = server.getUrl().replace("/app", "/page/video");
		WebTurnViewActivity web = open(WebTurnViewActivity.class,
				new Intent(app(), WebTurnViewActivity.class).putExtra("url", url).putExtra("title", "住院医疗"));
		assertEquals("住院医疗", text(web, R.id.top_title));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The return button finishes the page with RESULT_OK.
		click(web, R.id.btn_return);
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
	}

	@Test
	public void checkupReportsListAndOpenAReportKeepingTheLastResult() throws Exception {
		loginNewUser();
		ActivityController<ExaminationReportActivity> c = Robolectric.buildActivity(ExaminationReportActivity.class,
				new Intent(app(), ExaminationReportActivity.class)).setup();
		quiet();
		ExaminationReportActivity r = c.get();
		// The report list has two rows, the last result is shown, and the go button is disabled.
		assertEquals(2, rows(r, R.id.examination_report_list).size());
		assertEquals("上次体检结果：良好", text(r, R.id.examination_report_result_tv));
		assertFalse(r.findViewById(R.id.btn_examination_report_go).isEnabled());
		tapRow(r, R.id.examination_report_list, 0);
		assertEquals("68cm", text(next(ExaminationReportDetailActivity.class), R.id.report_detail_height));
		// After a report is opened, pausing and resuming the list screen must keep the last-result
		// text.
		c.pause().resume();
		assertEquals("上次体检结果：良好", text(r, R.id.examination_report_result_tv));
	}

	@Test
	public void liveCourseOpensItsPage() throws Exception {
		ExpertInteractActivity e = Robolectric.buildActivity(ExpertInteractActivity.class).setup().get();
		quiet();
		// The live course shows its topic and lecturer, and submitting opens WebTurnViewActivity
		// on the video page address.
		assertEquals("秋冬季宝宝呼吸道疾病的预防", text(e, R.id.expert_interact_topic_tv));
		assertEquals("主讲医生：王静", text(e, R.id.expert_interact_doctor_tv));
		click(e, R.id.expert_interact_inter_submit_btn);
		WebTurnViewActivity web = next(WebTurnViewActivity.class);
		assertEquals(server.getUrl().replace("/app", "/page/video"),
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void exclusiveClockListsItemsAndOpensTheVaccine() throws Exception {
		loginNewUser();
		ExclusiveClockActivity clock = open(ExclusiveClockActivity.class, new Intent(app(), ExclusiveClockActivity.class));
		// The clock lists three items; tapping the first opens VaccineDetailActivity with that
		// vaccine's name.
		assertEquals(3, rows(clock, R.id.exclusive_clock_list).size());
		tapRow(clock, R.id.exclusive_clock_list, 0);
		VaccineDetailActivity v = next(VaccineDetailActivity.class);
		assertEquals("乙型肝炎疫苗", text(v, R.id.vaccine_detail_name));
	}
}
