/*
 * Drives the app's login, registration, password reset, phone linking, Mine tab, profile, message
 * history and feedback screens under Robolectric, against the server reached through
 * AppTestSupport. Activities are built and set up one at a time. Where one screen starts another,
 * the test takes the started intent from nextStarted, opens the target with it and hands the
 * result back with receiveResult, so each hop between screens is checked explicitly. Refusals made
 * on the device show as a toast right after the click. Server refusals and finishes arrive later
 * and are polled with waitFor, and SMS codes come from the server's log through smsCode.
 */
package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pulltorefresh.PullToRefreshListView;
import com.renvotec.view.wheelcity.WheelView;

import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;

/** The account jobs, each from the screen its caller opens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist when the
		// test gets it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app(), cls));
	}

	/**
	 * Writes straight into the EditText; the click that follows is what triggers the screen's
	 * checks.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and gives back the toast it raised (null when none). */
	private static String clickForToast(Activity a, int id) throws Exception {
		// Cleared first so a toast from an earlier step cannot be mistaken for this click's; the
		// short settle lets work posted by the click run.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		settle(50);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitFinished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The expected text is the receiver, so a missing toast reads as not yet rather
				// than failing.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The SMS code the server logged for this phone after `before` (null: the first one). */
	private static String newSmsCode(final String mobile, final String before) throws Exception {
		// A one-element array carries the value out of the anonymous Callable, whose captured
		// locals must be final.
		final String[] code = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				try {
					// A failed lookup counts as not arrived yet, and polling continues.
					code[0] = smsCode(mobile);
				} catch (Throwable e) {
					return false;
				}
				// When before is null, any code counts. When it holds the code already logged for
				// this phone, the wait skips that code until a newer one appears.
				return !code[0].equals(before);
			}
		});
		return code[0];
	}

	private static String newMobile() {
		// Builds eleven digits from the clock: a nanoTime of 123456789012 leaves 56789012, which
		// gives 13756789012.
		return "137" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/**
	 * Depth-first search that returns the first TextView, or TextView subclass such as a Button,
	 * whose whole text equals the string; it returns null otherwise.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void loginRefusalsInTheCodesOrder() throws Exception {
		UserInfo user = loginNewUser();
		// Logs out again so no stored user remains when the login screen opens.
		ToolsUtil.clearUserInfo(app());
		LoginActivity login = open(LoginActivity.class);
		// The first three refusals are local checks taken in this order: empty phone, malformed
		// phone, then empty password. Each is a toast read right after the click. The expected
		// empty-password text contains a tab character and must match exactly.
		assertEquals("手机号不能为空", clickForToast(login, R.id.btn_login));
		type(login, R.id.login_moblie_tv, "1234567");
		assertEquals("手机号格式不正确", clickForToast(login, R.id.btn_login));
		type(login, R.id.login_moblie_tv, user.mobile);
		assertEquals("密码\t不能为空", clickForToast(login, R.id.btn_login));
		type(login, R.id.login_pwd_tv, "wrong-password");
		// A well-formed but wrong password reaches the server, so its toast is awaited. The screen
		// must stay open and nothing may be stored.
		login.findViewById(R.id.btn_login).performClick();
		waitToast("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(ToolsUtil.getUserInfo(app()));
	}

	@Test
	public void registerWithAnSmsCode() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		// This intent is kept so that the register screen's result can be delivered back to login
		// at the end.
		Intent toRegister = nextStarted();
		RegisterActivity reg = open(RegisterActivity.class, toRegister);
		String mobile = newMobile();
		type(reg, R.id.register_username_tv, "小豆妈妈");
		type(reg, R.id.register_mobile_tv, mobile);
		final TextView getCode = (TextView) reg.findViewById(R.id.btn_register_get_sms_valid_code);
		getCode.performClick();
		// The code button disables itself as soon as it is tapped; the wait then checks that its
		// countdown label reaches 59 seconds.
		assertFalse(getCode.isEnabled());
		String code = newSmsCode(mobile, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return getCode.getText().toString().equals("59s后可重发");
			}
		});

		// Uses whichever of 111111 and 222222 differs from the real code.
		type(reg, R.id.register_sms_valid_code_tv, code.equals("111111") ? "222222" : "111111");
		type(reg, R.id.btn_register_set_pwd, "pw2024");
		type(reg, R.id.btn_register_confirm_pwd, "pw2025");
		// Mismatched passwords are refused locally before any request, so this toast is read
		// immediately. With matching passwords, the wrong code is then refused by the server,
		// later.
		assertEquals("确认密码不一致", clickForToast(reg, R.id.btn_register));
		type(reg, R.id.btn_register_confirm_pwd, "pw2024");
		reg.findViewById(R.id.btn_register).performClick();
		waitToast("验证码错误");
		type(reg, R.id.register_sms_valid_code_tv, code);
		reg.findViewById(R.id.btn_register).performClick();
		waitFinished(reg);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("小豆妈妈", ToolsUtil.getUserInfo(app()).nickname);
		// Delivering the OK result to login makes login finish with OK as well, passing success up
		// to its own caller.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, new Intent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void resetThePasswordBySmsThenLogInWithTheNewOne() throws Exception {
		UserInfo user = loginNewUser();
		ToolsUtil.clearUserInfo(app());
		// The registration code is kept so that newSmsCode waits for the code produced by the
		// reset request, not this older one.
		String registered = smsCode(user.mobile);
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.btn_forget_pwd).performClick();
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, nextStarted());
		type(forget, R.id.forget_mobile_tv, user.mobile);
		forget.findViewById(R.id.btn_forget_get_sms_valid_code).performClick();
		String code = newSmsCode(user.mobile, registered);
		type(forget, R.id.forget_sms_valid_code_tv, code);
		type(forget, R.id.btn_forget_set_pwd, "newpass9");
		type(forget, R.id.btn_forget_confirm_pwd, "newpass9");
		forget.findViewById(R.id.btn_forget_modify).performClick();
		waitFinished(forget);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_moblie_tv, user.mobile);
		// secret1 must now be refused; the same login screen then succeeds with the new password
		// and stores the same user id.
		type(login, R.id.login_pwd_tv, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("手机号或密码错误");
		type(login, R.id.login_pwd_tv, "newpass9");
		login.findViewById(R.id.btn_login).performClick();
		waitFinished(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(user.userId, ToolsUtil.getUserInfo(app()).userId);
	}

	@Test
	public void logInByLinkingThePhoneWithAnSmsCode() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// The btn_login_by_weixin button leads to a screen that logs in by phone and SMS code. A
		// wrong code is refused first, and the right one finishes it with that phone stored as the
		// user.
		login.findViewById(R.id.btn_login_by_weixin).performClick();
		Intent toWeixin = nextStarted();
		LoginWeixiValidActivity wx = open(LoginWeixiValidActivity.class, toWeixin);
		String mobile = newMobile();
		type(wx, R.id.vip_weixin_valid_mobile_et, mobile);
		wx.findViewById(R.id.vip_weixin_get_valid_code_btn).performClick();
		String code = newSmsCode(mobile, null);
		type(wx, R.id.vip_weixin_valid_code_et, code.equals("111111") ? "222222" : "111111");
		wx.findViewById(R.id.vip_weixin_valid_submit_btn).performClick();
		waitToast("验证码错误");
		type(wx, R.id.vip_weixin_valid_code_et, code);
		wx.findViewById(R.id.vip_weixin_valid_submit_btn).performClick();
		waitFinished(wx);
		assertEquals(mobile, ToolsUtil.getUserInfo(app()).mobile);
		shadowOf(login).receiveResult(toWeixin, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	private MainTabActivity openMineTab() throws Exception {
		// Built without the open helper so that the tab host is kept; tapping the Mine tab and
		// settling lets its embedded activity start.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent(app(), MainTabActivity.class))
				.setup().get();
		main.findViewById(R.id.tab_item_mine).performClick();
		settle(500);
		return main;
	}

	@Test
	public void mineTabShowsTheUserAndOpensItsRows() throws Exception {
		UserInfo user = loginNewUser();
		MainTabActivity main = openMineTab();
		Activity mine = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(MineActivity.class, mine.getClass());
		assertEquals(user.nickname, ((TextView) mine.findViewById(R.id.mine_user_nickname)).getText().toString());
		// rows and screens are matched by index, so the two arrays must stay the same length and
		// in the same order.
		int[] rows = { R.id.mine_user_logo, R.id.mine_message_list_layout, R.id.mine_order_layout,
				R.id.mine_vaccine_notify_layout, R.id.mine_feedback_layout };
		Class<?>[] screens = { AccountInfoActivity.class, MessageListActivity.class, OrderListActivity.class,
				VaccineImmuneActivity.class, FeedBackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		mine.findViewById(R.id.mine_kefu_phone_layout).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + ((TextView) mine.findViewById(R.id.mine_kefu_phone_tv)).getText(), dial.getDataString());
		// The dial string must be longer than the tel: prefix alone, so the shown number is not
		// empty.
		assertTrue(dial.getDataString().length() > 4);
		for (int row : new int[] { R.id.mine_doctor_layout, R.id.mine_vip_privilege_layout }) {
			mine.findViewById(row).performClick();
			// For a non-member these two rows start nothing and show the buy-membership dialog
			// instead. Its positive button switches the host to FindActivity with the card layout
			// shown, and tapping the Mine tab again returns the very same MineActivity instance.
			assertNull("a non-member gets the buy prompt", nextStarted());
			assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你还没有购买会员") != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
			settle(200);
			Activity find = main.getLocalActivityManager().getCurrentActivity();
			assertEquals("立即购买 shows the cards' tab", FindActivity.class, find.getClass());
			assertTrue(find.findViewById(R.id.find_card_grow_year_layout).isShown());
			main.findViewById(R.id.tab_item_mine).performClick();
			settle(200);
			assertSame(mine, main.getLocalActivityManager().getCurrentActivity());
		}

		// After becoming a member, a standalone MineActivity shows the doctor returned by
		// getMyDoctor. The same two rows then start DoctorDetailActivity, with isFamily set and
		// that doctor's id, and VipPrivilegeActivity.
		MainTabsTest.becomeMember(user);
		MineActivity member = open(MineActivity.class);
		settle(500);
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		ParamMap doctor = call("getMyDoctor", p);
		assertEquals(doctor.getString("name"), ((TextView) member.findViewById(R.id.mine_doctor_name_tv)).getText().toString());
		member.findViewById(R.id.mine_doctor_layout).performClick();
		Intent toDoctor = nextStarted();
		assertEquals(DoctorDetailActivity.class.getName(), toDoctor.getComponent().getClassName());
		assertTrue(toDoctor.getBooleanExtra("isFamily", false));
		assertEquals(doctor.getString("_id"), toDoctor.getStringExtra("doctorId"));
		member.findViewById(R.id.mine_vip_privilege_layout).performClick();
		assertEquals(VipPrivilegeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void logOutLeavesNoMineScreenAndTheNextLoginGetsAFreshOne() throws Exception {
		UserInfo other = loginNewUser();
		// The later login as the first account shows whether the Mine screen was rebuilt for a
		// different user.
		UserInfo user = loginNewUser();
		MainTabActivity main = openMineTab();
		Activity mine = main.getLocalActivityManager().getCurrentActivity();
		mine.findViewById(R.id.mine_login_out_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		settle(200);
		assertFalse("the app stays open", main.isFinishing());
		assertNull(ToolsUtil.getUserInfo(app()));
		// Logout must also set the push-binding key to an empty string and drop the embedded
		// activity stored under id "5". It must switch to the AskDoctorActivity tab and make the
		// Mine tab start LoginActivity.
		assertEquals("", ShareDataLocal.getInstance(app()).getStringValue("KEY_LAST_PUSH_BIND_USERID", null));
		assertNull("no logged-out Mine screen", main.getLocalActivityManager().getActivity("5"));
		assertEquals(AskDoctorActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		main.findViewById(R.id.tab_item_mine).performClick();
		Intent toLogin = nextStarted();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		LoginActivity login = open(LoginActivity.class, toLogin);
		type(login, R.id.login_moblie_tv, other.mobile);
		type(login, R.id.login_pwd_tv, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitFinished(login);
		// The login screen's own result intent is handed to the tab host, which must then show a
		// new MineActivity instance with the other account's nickname.
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		settle(300);
		Activity fresh = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(MineActivity.class, fresh.getClass());
		assertNotSame(mine, fresh);
		assertEquals(other.nickname, ((TextView) fresh.findViewById(R.id.mine_user_nickname)).getText().toString());
	}

	@Test
	public void aMineScreenOutsideTheTabsLoggedOutOffersTheBuyPromptAndAnEmptyMessageList() throws Exception {
		loginNewUser();
		// This MineActivity is opened outside the tab host. After logout, its member-only rows
		// still give the buy prompt rather than starting anything.
		MineActivity mine = open(MineActivity.class);
		settle(300);
		mine.findViewById(R.id.mine_login_out_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertNull(ToolsUtil.getUserInfo(app()));
		for (int row : new int[] { R.id.mine_doctor_layout, R.id.mine_vip_privilege_layout }) {
			mine.findViewById(row).performClick();
			assertNull(nextStarted());
			assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你还没有购买会员") != null);
		}
		mine.findViewById(R.id.mine_message_list_layout).performClick();
		MessageListActivity list = open(MessageListActivity.class, nextStarted());
		settle(300);
		// The adapter has one more row than there are messages; the browsing test below sees 2 for
		// one consultation, with its message at position 1. Subtracting one therefore checks that
		// the logged-out list is empty.
		assertEquals(0, ((PullToRefreshListView) list.findViewById(R.id.message_list)).getRefreshableView().getAdapter().getCount() - 1);
	}

	@Test
	public void editTheProfile() throws Exception {
		UserInfo user = loginNewUser();
		AccountInfoActivity acc = open(AccountInfoActivity.class);
		settle(300);
		assertEquals(user.mobile, ((EditText) acc.findViewById(R.id.account_user_mobile_tv)).getText().toString());
		acc.findViewById(R.id.account_user_logo_iv).performClick();
		// Choosing the album entry starts ACTION_PICK. Returning a content URI then starts the
		// CROP action, whose result here carries a 40 by 40 bitmap in the data extra.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去相册选择头像").performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(acc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(acc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		type(acc, R.id.account_user_username_tv, "");
		// On submit, the profile checks run in this order: empty nickname, malformed phone, then
		// empty province.
		assertEquals("用户昵称不能为空", clickForToast(acc, R.id.account_user_submit_btn));
		type(acc, R.id.account_user_username_tv, "糖糖妈");
		type(acc, R.id.account_user_mobile_tv, "2345");
		assertEquals("手机号格式不正确", clickForToast(acc, R.id.account_user_submit_btn));
		type(acc, R.id.account_user_mobile_tv, user.mobile);
		assertEquals("省份不能为空", clickForToast(acc, R.id.account_user_submit_btn));
		type(acc, R.id.account_user_province_tv, "浙江");
		type(acc, R.id.account_user_city_tv, "杭州");
		type(acc, R.id.account_user_address_tv, "西湖区文三路1号");
		// The saved sex value of 2 asserted below follows from this single tap.
		acc.findViewById(R.id.account_user_sex_btn).performClick();
		acc.findViewById(R.id.account_user_birthday_btn).performClick();
		// The wheels take zero-based items: year item 2023 - 1900 = 123 picks 2023, month item 5
		// gives 06 and day item 14 gives 15, hence 2023-06-15 is saved.
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2023 - 1900);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(5);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
		picker.findViewById(R.id.btn_pos).performClick();
		acc.findViewById(R.id.account_user_submit_btn).performClick();
		waitFinished(acc);

		UserInfo saved = ToolsUtil.getUserInfo(app());
		assertEquals("糖糖妈", saved.nickname);
		assertEquals("杭州", saved.city);
		assertEquals(2, saved.sex);
		assertEquals("2023-06-15", saved.birthday);
		// The uploaded avatar must be served from the server URL with /app replaced by /files/;
		// the assertion message shows the actual value.
		assertTrue(saved.headimgurl, saved.headimgurl.startsWith(server.getUrl().replace("/app", "/files/")));
	}

	@Test
	public void pickingAnAvatarKeepsTheEditsMadeBeforeIt() throws Exception {
		loginNewUser();
		// Kept as a controller so the screen can be paused and resumed around the picker and
		// cropper.
		ActivityController<AccountInfoActivity> c = Robolectric.buildActivity(AccountInfoActivity.class,
				new Intent(app(), AccountInfoActivity.class)).setup();
		AccountInfoActivity acc = c.get();
		settle(300);
		type(acc, R.id.account_user_username_tv, "糖糖妈");
		type(acc, R.id.account_user_province_tv, "浙江");
		type(acc, R.id.account_user_city_tv, "杭州");
		type(acc, R.id.account_user_address_tv, "西湖区文三路1号");
		acc.findViewById(R.id.account_user_sex_btn).performClick();
		acc.findViewById(R.id.account_user_logo_iv).performClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去相册选择头像").performClick();
		Intent pick = nextStarted();
		c.pause();
		shadowOf(acc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// a cropper that hands the picture back as a file, not as a bitmap
		shadowOf(acc).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/cropped.jpg")).putExtra("outputFormat", "JPEG"));
		// After resume the typed nickname must survive. With this file-based crop result, the
		// submitted profile keeps city and sex but stores an empty headimgurl.
		c.resume();
		settle(300);
		assertEquals("糖糖妈", ((EditText) acc.findViewById(R.id.account_user_username_tv)).getText().toString());
		acc.findViewById(R.id.account_user_submit_btn).performClick();
		waitFinished(acc);
		UserInfo saved = ToolsUtil.getUserInfo(app());
		assertEquals("杭州", saved.city);
		assertEquals(2, saved.sex);
		assertEquals("", saved.headimgurl);
	}

	@Test
	public void browsePastConsultationsAndReopenOneReadOnly() throws Exception {
		UserInfo user = loginNewUser();
		ParamMap p = new ParamMap();
		// The same ParamMap is reused, so each later call also carries the keys set before it;
		// sendMsgToAppServer gets userId and doctorId along with type and content.
		Object[] doctors = (Object[]) call("getFamousDoctor", p).get("doctors");
		p.put("userId", user.userId);
		p.put("doctorId", ((ParamMap) doctors[0]).getString("_id"));
		call("consult", p);
		p.put("type", "text");
		p.put("content", "宝宝发烧38度怎么办");
		call("sendMsgToAppServer", p);

		MessageListActivity list = open(MessageListActivity.class);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.message_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 2;
			}
		});
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("宝宝发烧38度怎么办", ((TextView) row.findViewById(R.id.message_content_tv)).getText().toString());
		assertEquals("•未评价", ((TextView) row.findViewById(R.id.message_score_tv)).getText().toString());
		// Opening the row passes times 1 to the chat, which then hides bottom_layout and shows the
		// earlier message.
		rows.performItemClick(row, 1, 0);
		Intent toChat = nextStarted();
		assertEquals(1, toChat.getIntExtra("times", 0));
		AskDoctorChatActivity chat = open(AskDoctorChatActivity.class, toChat);
		settle(500);
		assertEquals(View.GONE, chat.findViewById(R.id.bottom_layout).getVisibility());
		assertTrue(screenText(chat).contains("宝宝发烧38度怎么办"));
	}

	@Test
	public void sendFeedback() throws Exception {
		loginNewUser();
		FeedBackActivity fb = open(FeedBackActivity.class);
		// An empty feedback is refused locally; a filled one finishes the screen with RESULT_OK
		// and a success toast.
		assertEquals("反馈内容不能为空", clickForToast(fb, R.id.feed_back_submit_btn));
		type(fb, R.id.feed_back_content_et, "体温曲线很好用");
		fb.findViewById(R.id.feed_back_submit_btn).performClick();
		waitFinished(fb);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
	}
}
