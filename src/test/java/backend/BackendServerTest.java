/*
 * Starts one backend server for the whole class and drives it with JSON POSTs, one per named
 * processor, checking the status field of each reply. The server's standard output is copied into
 * an in-memory log so that smsCode can pull out the verification codes the server prints. register
 * chains getNewCode, that lookup and userRegistry to give a test a fresh account. Tests share the
 * server and the log but take distinct phone numbers from a counter, so their accounts and logged
 * codes do not collide.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The replacement server's own rules that the app's jobs rest on, over HTTP + JSON. */
public class BackendServerTest {

	private static BackendServer server;
	private static PrintStream realOut;
	/**
	 * Grows for the whole run and is never cleared; smsCode scans all of it each time.
	 */
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/**
	 * Incremented before use, so the first number is 13800000001 and the next 13800000002; four
	 * padded digits keep each number at eleven characters.
	 */
	private static int nextMobile = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		realOut = System.out;
		// The server writes SMS codes to its log (System.out); the tests read them from there.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				log.write(b);
				realOut.write(b);
			}
		}, true, "UTF-8"));
		server = BackendServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Restores the console so later test classes do not write into this log.
		System.setOut(realOut);
	}

	private static JSONObject post(String processor, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/" + processor).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Refusals also come back as HTTP 200, with status 0 in the JSON body, so any other HTTP
		// code fails the test here.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads the body byte by byte to end of stream, then decodes it as UTF-8 before parsing.
		for (int n; (n = in.read()) >= 0;) {
			b.write(n);
		}
		return new JSONObject(b.toString("UTF-8"));
	}

	private static String smsCode(String mobile) throws Exception {
		// The last match wins, so after a phone has requested several codes this returns the
		// newest; it returns null when none was logged.
		Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(log.toString("UTF-8"));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private static String newMobile() {
		return "1380000" + String.format("%04d", ++nextMobile);
	}

	/** Registers a user with password "secret1" and returns its id. */
	private static String register(String mobile) throws Exception {
		// A code has to be requested and logged before registration can use it.
		assertEquals(1, post("getNewCode", new JSONObject().put("mobile", mobile).put("codeType", 3)).getInt("status"));
		JSONObject r = post("userRegistry", new JSONObject().put("nickname", "test").put("mobile", mobile)
				.put("code", smsCode(mobile)).put("password", "secret1").put("portal", 3));
		assertEquals(1, r.getInt("status"));
		return r.getJSONObject("data").getString("_id");
	}

	// account

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String mobile = newMobile();
		register(mobile);
		JSONObject wrong = post("userLogin", new JSONObject().put("mobile", mobile).put("password", "secret2"));
		assertEquals(0, wrong.getInt("status"));
		assertTrue(wrong.getString("info").length() > 0);
		assertEquals(1, post("userLogin", new JSONObject().put("mobile", mobile).put("password", "secret1")).getInt("status"));
	}

	@Test
	public void unknownSmsCodeIsRefused() throws Exception {
		String mobile = newMobile();
		post("getNewCode", new JSONObject().put("mobile", mobile).put("codeType", 3));
		// Picks a code certain to differ from the real one: if the server sent 123456, the test
		// sends 654321.
		String wrongCode = smsCode(mobile).equals("123456") ? "654321" : "123456";
		JSONObject r = post("userRegistry", new JSONObject().put("nickname", "test").put("mobile", mobile)
				.put("code", wrongCode).put("password", "secret1").put("portal", 3));
		assertEquals(0, r.getInt("status"));
		// Login fails as well, showing that the refused registration created no account.
		assertEquals(0, post("userLogin", new JSONObject().put("mobile", mobile).put("password", "secret1")).getInt("status"));
	}

	// addresses

	@Test
	public void eachUserHasExactlyOneDefaultAddress() throws Exception {
		String userId = register(newMobile());
		String first = null, second = null;
		for (int i = 0; i < 2; i++) {
			JSONObject r = post("setDeliveryAddress", new JSONObject().put("userId", userId).put("name", "收货人" + i)
					.put("mobile", "13900000000").put("province", "").put("city", "").put("area", "").put("detail", "路" + i).put("zip", ""));
			assertEquals(1, r.getInt("status"));
			if (i == 0) {
				first = r.getJSONObject("data").getString("_id");
			} else {
				second = r.getJSONObject("data").getString("_id");
			}
		}
		// The second address is made default explicitly; onlyDefault then checks that exactly one
		// address carries the flag and that it is this one.
		post("setDefaultAddress", new JSONObject().put("userId", userId).put("subId", second));
		assertEquals(second, onlyDefault(userId));
		post("removeDeliveryAddress", new JSONObject().put("userId", userId).put("subId", second));
		// Removing the default address must pass the flag to the remaining one rather than leave
		// none.
		assertEquals(first, onlyDefault(userId));
	}

	private static String onlyDefault(String userId) throws Exception {
		JSONArray list = post("getDeliveryAddress", new JSONObject().put("userId", userId)).getJSONArray("data");
		String found = null;
		int defaults = 0;
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("defaultFlag") == 1) {
				defaults++;
				found = list.getJSONObject(i).getString("_id");
			}
		}
		assertEquals(1, defaults);
		return found;
	}

	// doctors

	@Test
	public void aFilterNarrowsTheDoctorList() throws Exception {
		JSONObject all = post("getDoctorsByCond", new JSONObject().put("type", "1,2,4").put("department", "").put("disease", ""));
		JSONObject some = post("getDoctorsByCond", new JSONObject().put("type", "1,2,4").put("department", "儿科").put("disease", ""));
		int n = some.getJSONArray("data").length();
		// The filtered list must be non-empty and strictly shorter than the unfiltered one, and
		// every row must carry the requested department.
		assertTrue(n > 0 && n < all.getJSONArray("data").length());
		for (int i = 0; i < n; i++) {
			assertEquals("儿科", some.getJSONArray("data").getJSONObject(i).getString("department"));
		}
	}

	// membership and cards

	@Test
	public void membershipChangesOnlyAfterPayNotify() throws Exception {
		String mobile = newMobile();
		String userId = register(mobile);
		// A fresh code is requested with no codeType; the order call below consumes it.
		post("getNewCode", new JSONObject().put("mobile", mobile));
		JSONObject order = post("payForMember", new JSONObject().put("userId", userId).put("mobile", mobile)
				.put("code", smsCode(mobile)).put("level", 1).put("money", 3000).put("doctorId", "d1")
				.put("babynickname", "宝宝").put("babySex", 2).put("birthday", "2024-01-01"));
		assertEquals(1, order.getInt("status"));
		String prepayId = order.getJSONObject("data").getString("prepayid");

		JSONObject user = post("getUserInfo", new JSONObject().put("userId", userId).put("flag", 1)).getJSONObject("user");
		// Creating the order alone must leave type and days at 0.
		assertEquals(0, user.getInt("type"));
		assertEquals(0, user.getInt("days"));

		// Only the notify for that prepay id upgrades the user, to type 1 with 30 days.
		assertEquals(1, post("payNotify", new JSONObject().put("prepayId", prepayId)).getInt("status"));
		user = post("getUserInfo", new JSONObject().put("userId", userId).put("flag", 1)).getJSONObject("user");
		assertEquals(1, user.getInt("type"));
		assertEquals(30, user.getInt("days"));
	}

	@Test
	public void aCardPasswordIsRefused() throws Exception {
		String userId = register(newMobile());
		// Expects status 0 together with a non-empty info message.
		JSONObject r = post("check", new JSONObject().put("userId", userId).put("password", "88886666"));
		assertEquals(0, r.getInt("status"));
		assertTrue(r.getString("info").length() > 0);
	}
}
