/*
 * Drives the shop screens as a user would, through the Screens helpers, and checks both what the
 * screens show and what the server then holds, read back through call. Tests log in a new user
 * where needed, open a screen from a tab or directly with an intent, and follow the intents that
 * taps start with next or nextStarted. Results that a screen would return to its caller are fed
 * back by hand with receiveResult. Addresses are made on the server with address when the address
 * screens are not under test.
 */
package cn.meltavo.acerdoctor;

import static cn.meltavo.acerdoctor.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pulltorefresh.PullToRefreshListView;

import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.AddressInfo;
import cn.meltavo.acerdoctor.vo.CardInfo;
import cn.meltavo.acerdoctor.vo.OrderInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.remote.ParamMap;

/** The discover tab, the products, order confirmation, delivery addresses and orders. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends AppTestSupport {

	/**
	 * Built by the first tab call of a test and reused for later tab switches; JUnit makes a new
	 * test object for each test, so no test shares it.
	 */
	private MainTabActivity main;

	/**
	 * Clicks the tab's button and returns the activity that the tab host started for it, which
	 * RealTabHost's LocalActivityManager shadow tracks as current. The settle lets the tab's
	 * start-up work run first.
	 */
	private Activity tab(int tabView) throws Exception {
		if (main == null) {
			main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		}
		main.findViewById(tabView).performClick();
		settle(100);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The default address the app caches under this key, or null once none is cached, as the
	 * delete test expects.
	 */
	private static AddressInfo cachedAddress() {
		return (AddressInfo) CacheService.loadCachedParcelableData(CacheService.Crc64Long("KEY_DEFAULT_ADDRESS"));
	}

	/** Fills the address screen, picks the region on the wheels and submits it. */
	private static void submitAddress(final AddressDetailActivity detail, String name) throws Exception {
		type(detail, R.id.address_name_tv, name);
		type(detail, R.id.address_phone_tv, "13900001111");
		type(detail, R.id.address_detail_tv, "天河路1号");
		// Opening the region picker and pressing save takes whatever region the wheels start on,
		// so no wheel needs turning.
		detail.findViewById(R.id.address_area_tv).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存");
		tap(detail, "提交");
		// The screen finishes only once the server has answered the submit.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
	}

	/**
	 * Makes an address on the server without the screens. Its phone number differs from the one
	 * submitAddress types, which lets the manager test find the default row by its text. The
	 * returned data map's _id is the address id that an order needs.
	 */
	private static ParamMap address(UserInfo user, String name, String province) throws Exception {
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("name", name);
		p.put("mobile", "13900002222");
		p.put("province", province);
		p.put("city", "杭州");
		p.put("area", "西湖区");
		p.put("detail", "文三路2号");
		return (ParamMap) call("setDeliveryAddress", p).get("data");
	}

	private static Object[] addresses(UserInfo user) throws Exception {
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		return (Object[]) call("getDeliveryAddress", p).get("data");
	}

	@Test
	public void discoverTabShowsCardsAndABindButtonThatFollowsMembership() throws Exception {
		UserInfo user = loginNewUser();
		// The local named find holds the discover tab, yet find(find, ...) still reaches the
		// static Screens.find, because Java keeps variable and method names apart.
		Activity find = tab(R.id.tab_item_discover);
		waitText(find, "¥998");
		assertNotNull(find(find.findViewById(R.id.find_card_grow_yue_layout), "¥30"));
		TextView bind = (TextView) find.findViewById(R.id.btn_bind_oper);
		assertEquals("我要绑定", bind.getText());
		// The monthly card starts the card screen with card type 1 and the card the tab loaded,
		// priced 30.
		tap(find, "月卡");
		Intent card = nextStarted();
		assertEquals(VipCardDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(1, card.getIntExtra("cardType", 0));
		assertEquals("30", ((CardInfo) card.getParcelableExtra("cardInfo")).price);
		// the card screen bought a card: it stored the refreshed member and closed with RESULT_OK
		user.type = 1;
		ToolsUtil.setUserInfo(app(), user);
		// Returning RESULT_OK makes the tab read the stored user again, and with type 1 the bind
		// button shows the bound text.
		shadowOf(find).receiveResult(card, Activity.RESULT_OK, new Intent());
		assertEquals("我已绑定", bind.getText());
	}

	@Test
	public void productRowsNeedALogin() throws Exception {
		// No user is logged in, so each product row leads to the login screen.
		Activity find = tab(R.id.tab_item_discover);
		waitText(find, "¥68");
		tap(find, "元宝粥米");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(find, "体温计");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void bothProductsGoOnToOrderConfirmation() throws Exception {
		loginNewUser();
		Activity find = tab(R.id.tab_item_discover);
		waitText(find, "¥199");
		tap(find, "元宝粥米");
		FoodSupplementActivity food = next(FoodSupplementActivity.class);
		tap(food, "68元");
		assertEquals(1, nextStarted().getIntExtra("commodityType", 0));
		// The discover tab stays open behind the product screen, so it can be tapped again for the
		// second product.
		tap(find, "体温计");
		DeviceInfoActivity device = next(DeviceInfoActivity.class);
		assertTrue(screenText(device).contains("元宝智能体温计 | 199元"));
		tap(device, "199元");
		OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
		waitText(confirm, "蓝牙连续测温");
		assertNotNull(find(confirm, "¥199"));
	}

	@Test
	public void confirmAnOrderWithANewDeliveryAddress() throws Exception {
		UserInfo user = loginNewUser();
		final OrderConfirmActivity confirm = open(OrderConfirmActivity.class, new Intent().putExtra("commodityType", 1));
		waitText(confirm, "营养米粥");
		// The quantity starts at 1, so reducing it is refused; submitting without an address is
		// refused as well.
		tap(confirm, "减少");
		assertEquals("购买数量不能小于1个", ShadowToast.getTextOfLatestToast());
		tap(confirm, "提交");
		assertEquals("请选择发货地址", ShadowToast.getTextOfLatestToast());
		tap(confirm, "添加收货地址");
		// Peeking leaves the intent queued for next to consume, and keeps a copy here to feed back
		// as the result the confirmation screen waits for.
		Intent add = shadowOf(app()).peekNextStartedActivity();
		submitAddress(next(AddressDetailActivity.class), "张三");
		shadowOf(confirm).receiveResult(add, Activity.RESULT_OK, new Intent());
		assertNotNull(find(confirm, "收件人：张三"));
		// One increase makes the quantity 2, so the order totals 2 × ¥68 = ¥136, which the server
		// keeps as 13600.
		tap(confirm, "添加");
		type(confirm, R.id.order_recommend_tv, "工作日送");
		tap(confirm, "提交");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return confirm.isFinishing();
			}
		});
		assertEquals("提交订单成功", ShadowToast.getTextOfLatestToast());
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		ParamMap order = (ParamMap) ((Object[]) call("getOrders", p).get("data"))[0];
		assertEquals(2, order.getInt("quantity", 0));
		assertEquals(13600, order.getInt("amount", 0));
		assertEquals("工作日送", order.getString("message"));
		assertEquals("张三", order.getString("name"));
	}

	@Test
	public void aRefusedOrderIsShownAsRefusedAndTheScreenStays() throws Exception {
		UserInfo user = loginNewUser();
		submitAddress(open(AddressDetailActivity.class, new Intent()), "张三");
		// the address is then deleted from another phone
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("subId", cachedAddress().id);
		// The cached copy of the address stays, so the confirmation screen submits an address that
		// the server no longer has.
		call("removeDeliveryAddress", p);
		final OrderConfirmActivity confirm = open(OrderConfirmActivity.class, new Intent().putExtra("commodityType", 1));
		waitText(confirm, "营养米粥");
		tap(confirm, "提交");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有该地址".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(confirm.isFinishing());
		// The same map without subId asks for the user's orders, and there must be none.
		p.remove("subId");
		assertEquals(0, ((Object[]) call("getOrders", p).get("data")).length);
	}

	@Test
	public void checksForAMissingProductAndTheAddressFields() throws Exception {
		loginNewUser();
		// The server has no product of type 7, so loading fails with a toast, and submitting then
		// finds no product.
		OrderConfirmActivity confirm = open(OrderConfirmActivity.class, new Intent().putExtra("commodityType", 7));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有该商品".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		tap(confirm, "提交");
		assertEquals("商品信息丢失", ShadowToast.getTextOfLatestToast());
		AddressDetailActivity detail = open(AddressDetailActivity.class, new Intent());
		// Each submit names the first empty field; the loop fills that field and submits again, so
		// the refusals come in this order. A 0 in fields marks the region, which is set through
		// the picker, and the phone number serves as the text for every typed field.
		String[] refusals = { "收货人姓名不能为空", "手机号码不能为空", "所在区域不能为空", "详细地址不能为空" };
		int[] fields = { R.id.address_name_tv, R.id.address_phone_tv, 0, R.id.address_detail_tv };
		for (int i = 0; i < refusals.length; i++) {
			tap(detail, "提交");
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			if (fields[i] != 0) {
				type(detail, fields[i], "13900001111");
			} else {
				detail.findViewById(R.id.address_area_tv).performClick();
				tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存");
			}
		}
	}

	@Test
	public void aNewAddressBecomesTheDefault() throws Exception {
		UserInfo user = loginNewUser();
		address(user, "张三", "浙江");
		AddressManagerActivity manager = open(AddressManagerActivity.class, new Intent());
		waitText(manager, "张三");
		tap(manager, "新增");
		submitAddress(next(AddressDetailActivity.class), "李四");
		assertEquals("李四", cachedAddress().name);
		// On the server only the address added through the screen carries defaultFlag 1; every
		// other one carries 0.
		for (Object o : addresses(user)) {
			ParamMap a = (ParamMap) o;
			assertEquals(a.getString("name").equals("李四") ? 1 : 0, a.getInt("defaultFlag", -1));
		}
		OrderConfirmActivity confirm = open(OrderConfirmActivity.class, new Intent().putExtra("commodityType", 1));
		assertNotNull(find(confirm, "收件人：李四"));
	}

	@Test
	public void setDefaultEditAndDeleteInTheAddressList() throws Exception {
		UserInfo user = loginNewUser();
		address(user, "张三", "浙江");
		address(user, "李四", "浙江");
		AddressManagerActivity manager = open(AddressManagerActivity.class, new Intent());
		final View list = manager.findViewById(R.id.address_manager_list);
		// The row that shows the phone number with the default mark belongs to the first address,
		// which is also the cached one.
		waitText(manager, "13900002222 默认地址");
		assertEquals("张三", cachedAddress().name);
		// row searches the list's current views on every call, so it still finds the row after the
		// list has changed.
		tap(row(list, "李四"), "设为默认");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(row(list, "李四"), "默认地址") != null;
			}
		});
		assertEquals("李四", cachedAddress().name);
		// editing keeps the region when the picker is cancelled
		tap(row(list, "张三"), "编辑");
		final AddressDetailActivity edit = next(AddressDetailActivity.class);
		type(edit, R.id.address_name_tv, "张三丰");
		tap(edit, "浙江杭州西湖区");
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		tap(edit, "提交");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The test expects the edited address at index 1 of the server's list, still with its old
		// province.
		ParamMap edited = (ParamMap) addresses(user)[1];
		assertEquals("张三丰 浙江", edited.getString("name") + " " + edited.getString("province"));
		// deleting the default clears the cached one
		tap(row(list, "李四"), "删除");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the deleted row is gone and the remaining row has taken the default
				// mark.
				return find(list, "李四") == null && find(list, "默认地址") != null;
			}
		});
		assertEquals("张三丰", cachedAddress().name);
		// Deleting the last address leaves no default, so the cache then holds nothing.
		tap(row(list, "张三丰"), "删除");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(list, "张三丰") == null;
			}
		});
		assertNull(cachedAddress());
		assertEquals(0, addresses(user).length);
	}

	@Test
	public void myOrdersAndOneOrdersDetail() throws Exception {
		UserInfo user = loginNewUser();
		// One order for 3 of product p1, placed straight on the server, so the list must show 3 ×
		// ¥68 = ¥204.
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("goodsId", "p1");
		p.put("subId", address(user, "张三", "浙江").getString("_id"));
		p.put("quantity", 3);
		call("submitOrder", p);
		// The mine tab's order entry starts the order list.
		tab(R.id.tab_item_mine).findViewById(R.id.mine_order_layout).performClick();
		OrderListActivity list = next(OrderListActivity.class);
		waitText(list, "共3件商品 总价：¥204");
		assertNotNull(find(list, "待付款"));
		tap(list, "共3件商品");
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		assertTrue(screenText(detail).contains("营养米粥。 | ¥68X3 | ¥204 | ¥10 | ¥0 | ¥204"));
		assertNotNull(find(detail, "张三"));
	}

	@Test
	public void aRecycledOrderRowShowsNoImageForAnOrderWithout() throws Exception {
		UserInfo user = loginNewUser();
		ParamMap p = new ParamMap();
		p.put("userId", user.userId);
		p.put("subId", address(user, "张三", "浙江").getString("_id"));
		p.put("quantity", 1);
		// One order for each product, both to the same address; the wait is for the row with one
		// item at ¥68.
		for (String goods : new String[] { "p1", "p2" }) {
			p.put("goodsId", goods);
			call("submitOrder", p);
		}
		OrderListActivity list = open(OrderListActivity.class, new Intent());
		waitText(list, "共1件商品 总价：¥68");
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
		// Positions in the ListView's adapter count the header views first, so the first order
		// comes after them.
		int first = rows.getHeaderViewsCount();
		// A fresh row for the first order; its image loads by itself and ends up as a
		// BitmapDrawable.
		final ImageView image = (ImageView) rows.getAdapter().getView(first, null, rows).findViewById(R.id.order_product_logo_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});
		// the second order comes without an image path
		((OrderInfo) rows.getAdapter().getItem(first + 1)).imgUri = "";
		// Passing the first row's view as the convert view makes the adapter reuse it for the
		// second order, as a scrolling list would. After the settle, the image must be empty
		// rather than still show the first order's picture.
		rows.getAdapter().getView(first + 1, (View) image.getParent(), rows);
		settle(300);
		assertNull(image.getDrawable());
	}
}
