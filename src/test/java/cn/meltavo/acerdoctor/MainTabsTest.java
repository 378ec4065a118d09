/*
 * Robolectric tests for MainTabActivity, whose tab content is a child activity held by its
 * LocalActivityManager. openTabs builds the tab host and settles for 300 ms, and tab() returns the
 * current child, so the class of that child shows which tab is selected. Push messages and
 * notification clicks go in through PushServiceStandIn, and the tests check the ask-doctor badge,
 * the started intents and the tab selection that follow. becomeMember pays for a one-month doctor
 * term with server calls and WXPayStandIn, then stores the refreshed user; only the member push
 * test uses it.
 */
package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.baidu.android.pushservice.PushServiceStandIn;
import com.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXPayStandIn;

import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;

/** The main tabs' own jobs (the mine tab's login gate, the double-back exit, the push notice). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestSupport {

	/**
	 * The tab host is built with an explicit intent and settled, so the first tab's activity and
	 * its startup requests are done before any assertion.
	 */
	private ActivityController<MainTabActivity> openTabs() throws Exception {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app(), MainTabActivity.class)).setup();
		settle(300);
		return c;
	}

	private static Activity tab(MainTabActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void mineTabSendsALoggedOutUserToLoginAndSelectsItselfAfterLogin() throws Exception {
		// The user exists on the server but is cleared locally, so the mine tab treats them as
		// logged out.
		UserInfo user = loginNewUser();
		ToolsUtil.clearUserInfo(app());
		MainTabActivity main = openTabs().get();
		main.findViewById(R.id.tab_item_mine).performClick();
		// The click starts LoginActivity instead of switching tabs, so the ask-doctor tab stays
		// current.
		Intent toLogin = nextStarted();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(AskDoctorActivity.class, tab(main).getClass());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.login_moblie_tv)).setText(user.mobile);
		((EditText) login.findViewById(R.id.login_pwd_tv)).setText("secret1");
		// Login runs a request and finishes the activity when it succeeds, so the test waits on
		// isFinishing.
		login.findViewById(R.id.btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login result is handed to the tab host by hand; on RESULT_OK the host switches to
		// MineActivity, which then shows the user's nickname.
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		settle(300);
		assertEquals(MineActivity.class, tab(main).getClass());
		assertTrue(screenText(main).contains(user.nickname));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainTabActivity main = openTabs().get();
		// The first back press only shows the exit prompt toast; the app stays open.
		tab(main).onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Waiting 2100 ms, past the two-second window, makes the next press count as a first press
		// again, so only the press right after it exits.
		settle(2100);
		tab(main).onBackPressed();
		assertFalse(main.isFinishing());
		tab(main).onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aPushedMessageRaisesTheBadge() throws Exception {
		UserInfo user = loginNewUser();
		ActivityController<MainTabActivity> c = openTabs();
		MainTabActivity main = c.get();
		ShareDataLocal sdl = ShareDataLocal.getInstance(app());
		// Opening the tabs with a logged-in user binds push to that user and records the user id
		// under KEY_LAST_PUSH_BIND_USERID.
		assertEquals(user.userId, sdl.getStringValue("KEY_LAST_PUSH_BIND_USERID", ""));
		View badge = main.findViewById(R.id.tab_item_ask_doctor_has_new);
		assertEquals(View.GONE, badge.getVisibility());

		// For a non-member a message only raises the ask-doctor badge; the null from nextStarted
		// shows no chat was started.
		assertTrue(PushServiceStandIn.deliverMessage(app(), "医生回复了您", null));
		settle(200);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertNull("a non-member's chat is not opened", nextStarted());

		// A notification clicked while another tab is current starts MainTabActivity; delivering
		// that intent through newIntent selects the ask-doctor tab and hides the badge.
		main.findViewById(R.id.tab_item_find_doctor).performClick();
		assertTrue(PushServiceStandIn.clickNotification(app(), "问医生", "医生回复了您", null));
		settle(200);
		Intent opened = nextStarted();
		assertEquals(MainTabActivity.class.getName(), opened.getComponent().getClassName());
		c.newIntent(opened);
		assertEquals(AskDoctorActivity.class, tab(main).getClass());
		assertEquals(View.GONE, badge.getVisibility());
	}

	/** Makes the user a member as the app does: a one-month doctor term paid through the WeChat stand-in. */
	static void becomeMember(UserInfo user) throws Exception {
		// The level-1 price from the card map of getCardPrice becomes the money of payForDoctor,
		// parsed from its string form.
		ParamMap p = new ParamMap();
		p.put("level", "1");
		String price = ((ParamMap) call("getCardPrice", p).get("card")).getString("1");
		Object[] doctors = (Object[]) call("getFamousDoctor", new ParamMap()).get("doctors");
		p = new ParamMap();
		p.put("userId", user.userId);
		p.put("doctorId", ((ParamMap) doctors[0]).getString("_id"));
		p.put("month", 1);
		p.put("money", Integer.parseInt(price));
		PayReq req = new PayReq();
		// payForDoctor returns the prepay id that the WeChat request carries.
		req.prepayId = ((ParamMap) call("payForDoctor", p).get("data")).getString("prepayid");
		// Only while the server URL is set does sendReq get a paid answer; resetting it to null
		// keeps later payments in the test unpaid.
		WXPayStandIn.setPaid(server.getUrl());
		WXAPIFactory.createWXAPI(app(), "").sendReq(req);
		WXPayStandIn.setPaid(null);
		p = new ParamMap();
		p.put("userId", user.userId);
		p.put("flag", 1);
		// The refreshed record must show a membership type above zero, and it is then stored
		// locally so the activities see a member.
		user.loadFromServerData((ParamMap) call("getUserInfo", p).get("user"));
		assertTrue(user.type > 0);
		ToolsUtil.setUserInfo(app(), user);
	}

	@Test
	public void aPushedMessageOpensTheChatForAMemberOnTheAskDoctorTab() throws Exception {
		UserInfo user = loginNewUser();
		becomeMember(user);
		MainTabActivity main = openTabs().get();
		// Started intents are drained, so the next nextStarted call sees only what the push
		// starts.
		while (nextStarted() != null) {
			// the pay result screen, and the chat that a never-written flag opens at the start
		}
		// On the ask-doctor tab a member's push starts the chat directly and clears the
		// new-message flag; reading the flag with a default of true makes a missing value fail
		// too.
		assertTrue(PushServiceStandIn.deliverMessage(app(), "医生回复了您", null));
		settle(200);
		Intent toChat = nextStarted();
		assertEquals(AskDoctorChatActivity.class.getName(), toChat.getComponent().getClassName());
		assertFalse(ShareDataLocal.getInstance(app()).getBooleanValue("KEY_ASK_DOCTOR_HAS_NEW_MSG", true));

		// With the chat open, a push only reloads it.
		ActivityController<AskDoctorChatActivity> chat = Robolectric.buildActivity(AskDoctorChatActivity.class, toChat).setup();
		settle(300);
		ListView rows = ((PullToRefreshListView) chat.get().findViewById(R.id.list_view)).getRefreshableView();
		// The row count before the new message: the push must reload the open chat and show one
		// more row, without starting a second chat.
		int shown = rows.getAdapter().getCount();
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("type", "text");
		p.put("content", "孩子发烧了");
		// A message is added on the server, so the reload has a new row to fetch.
		call("sendMsgToAppServer", p);
		assertTrue(PushServiceStandIn.deliverMessage(app(), "医生回复了您", null));
		settle(300);
		assertNull("no second chat", nextStarted());
		assertEquals(shown + 1, rows.getAdapter().getCount());
		// The chat is destroyed before the last push, so what happens next depends only on the
		// current tab.
		chat.pause().stop().destroy();

		// On another tab a member's push starts nothing and only raises the badge.
		main.findViewById(R.id.tab_item_find_doctor).performClick();
		assertTrue(PushServiceStandIn.deliverMessage(app(), "医生又回复了您", null));
		settle(200);
		assertNull("only on the ask-doctor tab", nextStarted());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_item_ask_doctor_has_new).getVisibility());
	}
}
