/*
 * A small working replacement for the app's backend server, which is not available here. It is
 * written from what the app sends and reads, in RemoteAsyncTask's wire format: POST <url>/<processor>
 * with a JSON body, reply a JSON envelope (status 1 = success, otherwise status 0 and "info").
 * State is kept in memory; fixed data (hospitals, doctors, cards, products, vaccines, ...) comes
 * from the class path resource backend/data.json. Uploaded files are served at GET /files/<name>.
 * SMS codes are printed to System.out instead of being sent. Payments become effective only when
 * payNotify arrives for their prepay id; the card store starts empty and nothing fills it.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer implements HttpHandler {

	private static final long DAY = 24L * 3600 * 1000;
	private static final int PAGE = 20;
	private static final String[] USER_KEYS = { "_id", "name", "nickname", "headimgurl", "province", "city",
			"address", "mobile", "birthday", "sex" };
	private static final String[] DOCTOR_KEYS = { "_id", "name", "sex", "title", "type", "department", "hospital",
			"basicCount", "desc" };
	private static final String[][] REMARKS = {
			{ "10", "非常专业", "回复很及时", "态度非常好", "非常敬业", "意见很有帮助", "非常清楚" },
			{ "8", "希望更热情", "希望讲解更透彻", "希望回复更快", "希望更细致" },
			{ "6", "感觉不专业", "不友好", "完全听不懂", "没有帮助", "等好久没回复", "不细致" } };

	/** A refusal: answered with status 0 and the text as "info". */
	static class Refused extends RuntimeException {
		Refused(String info) {
			super(info);
		}
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private final JSONObject data;
	private String base;
	private long seq;

	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Physical membership cards by password. Starts empty; nothing in this server fills it. */
	private final Map<String, JSONObject> cards = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> checkedCards = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> payOrders = new HashMap<String, JSONObject>();
	private final List<JSONObject> addresses = new ArrayList<JSONObject>();
	private final List<JSONObject> sessions = new ArrayList<JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<JSONObject> evaluations = new ArrayList<JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> readings = new ArrayList<JSONObject>();
	private final List<JSONObject> appointments = new ArrayList<JSONObject>();
	private final List<JSONObject> advices = new ArrayList<JSONObject>();

	private BackendServer(int port) throws Exception {
		InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/data.json");
		if (in == null) {
			throw new IllegalStateException("backend/data.json is not on the class path");
		}
		data = new JSONObject(new String(readAll(in), "UTF-8"));
		JSONObject images = data.getJSONObject("images");
		for (Iterator<String> it = images.keys(); it.hasNext();) {
			String name = it.next();
			files.put(name, Base64.getDecoder().decode(images.getString(name)));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(pool);
	}

	public static BackendServer start(int port) throws Exception {
		BackendServer s = new BackendServer(port);
		s.server.start();
		s.base = "http://127.0.0.1:" + s.server.getAddress().getPort();
		return s;
	}

	public String getUrl() {
		return base + "/app";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] body;
				String type;
				synchronized (this) {
					body = path.startsWith("/files/") ? files.get(name) : path.startsWith("/page/") ? page(name) : null;
				}
				type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
						: name.endsWith(".mp3") ? "audio/mpeg" : "text/html; charset=utf-8";
				send(ex, body == null ? 404 : 200, body == null ? "not found".getBytes("UTF-8") : body, type);
				return;
			}
			JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), "UTF-8"));
			for (Iterator<String> it = req.keys(); it.hasNext();) {
				if (req.isNull(it.next())) {
					it.remove();
				}
			}
			JSONObject reply;
			synchronized (this) {
				try {
					reply = process(name, req);
				} catch (Refused r) {
					reply = new JSONObject().put("status", 0).put("info", r.getMessage());
				}
			}
			if (reply == null) {
				send(ex, 404, ("unknown processor " + name).getBytes("UTF-8"), "text/plain; charset=utf-8");
			} else {
				send(ex, 200, reply.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain; charset=utf-8");
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The HTML page behind a vaccine course (url prefix + _id) or the video course. */
	private byte[] page(String id) throws Exception {
		JSONObject item = "video".equals(id) ? data.getJSONObject("videoCourse") : find(data.getJSONArray("courses"), "_id", id);
		if (item == null) {
			return null;
		}
		String title = item.optString("title", item.optString("topic"));
		String desc = item.optString("videoDesc", item.optString("desc"));
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + desc + "</p></body></html>").getBytes("UTF-8");
	}

	// ---------------------------------------------------------------- dispatch

	private JSONObject process(String p, JSONObject q) throws Exception {
		JSONObject r = new JSONObject().put("status", 1);
		if ("userLogin".equals(p)) {
			JSONObject u = userByMobile(q.optString("mobile"));
			need(u != null && hash(u.getString("salt"), q.optString("password")).equals(passwords.get(u.getString("_id"))), "手机号或密码错误");
			return r.put("data", pubUser(u));
		} else if ("userRegistry".equals(p)) {
			need(userByMobile(q.optString("mobile")) == null, "该手机号已注册");
			useCode("3", q.optString("mobile"), q.optString("code"));
			JSONObject u = newUser(q.optString("mobile"), q.optString("nickname"));
			setPassword(u, q.optString("password"));
			return r.put("data", pubUser(u));
		} else if ("getNewCode".equals(p) || "getSynCode".equals(p)) {
			String mobile = q.optString("mobile");
			String purpose = "getSynCode".equals(p) ? "syn" : q.has("codeType") ? String.valueOf(q.optInt("codeType")) : "bind";
			need(!"3".equals(purpose) || userByMobile(mobile) == null, "该手机号已注册");
			need(!"4".equals(purpose) || userByMobile(mobile) != null, "该手机号未注册");
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(purpose + ":" + mobile, new Object[] { code, System.currentTimeMillis() + 10 * 60 * 1000 });
			System.out.println("SMS code for " + mobile + ": " + code);
			return r;
		} else if ("resetPassword".equals(p)) {
			JSONObject u = userByMobile(q.optString("mobile"));
			need(u != null, "该手机号未注册");
			useCode("4", q.optString("mobile"), q.optString("code"));
			setPassword(u, q.optString("password"));
			return r;
		} else if ("matching".equals(p)) {
			useCode("syn", q.optString("mobile"), q.optString("code"));
			JSONObject u = userByMobile(q.optString("mobile"));
			return r.put("data", pubUser(u != null ? u : newUser(q.optString("mobile"), q.optString("mobile"))));
		} else if ("createUser".equals(p)) {
			return r.put("user", pubUser(newUser("", "")));
		} else if ("getUserInfo".equals(p)) {
			return r.put("user", pubUser(user(q)));
		} else if ("setUserInfo".equals(p)) {
			JSONObject u = user(q);
			JSONObject other = userByMobile(q.optString("mobile"));
			need(other == null || other == u, "该手机号已被使用");
			for (String k : new String[] { "nickname", "mobile", "province", "city", "address", "birthday" }) {
				if (q.has(k)) {
					u.put(k, q.optString(k));
				}
			}
			if (q.has("sex")) {
				u.put("sex", q.optInt("sex", 1));
			}
			if (q.optString("headimgurl").length() > 0) {
				u.put("headimgurl", store(q.getString("headimgurl"), ".jpg"));
			}
			return r.put("data", pubUser(u));
		}
		// addresses
		else if ("getDeliveryAddress".equals(p)) {
			String uid = user(q).getString("_id");
			JSONArray list = new JSONArray();
			for (JSONObject a : addresses) {
				if (uid.equals(a.getString("userId"))) {
					if (a.getInt("defaultFlag") == 1) {
						insert(list, 0, pubAddress(a));
					} else {
						list.put(pubAddress(a));
					}
				}
			}
			return r.put("data", list);
		} else if ("setDeliveryAddress".equals(p)) {
			String uid = user(q).getString("_id");
			JSONObject a;
			if (q.optString("subId").length() > 0) {
				a = address(uid, q.optString("subId"));
			} else {
				a = new JSONObject().put("_id", id()).put("userId", uid).put("defaultFlag", userAddresses(uid).isEmpty() ? 1 : 0);
				addresses.add(a);
			}
			for (String k : new String[] { "name", "mobile", "province", "city", "area", "detail", "zip" }) {
				a.put(k, q.optString(k));
			}
			return r.put("data", pubAddress(a));
		} else if ("setDefaultAddress".equals(p)) {
			String uid = user(q).getString("_id");
			JSONObject a = address(uid, q.optString("subId"));
			for (JSONObject o : userAddresses(uid)) {
				o.put("defaultFlag", o == a ? 1 : 0);
			}
			return r;
		} else if ("removeDeliveryAddress".equals(p)) {
			String uid = user(q).getString("_id");
			JSONObject a = address(uid, q.optString("subId"));
			addresses.remove(a);
			List<JSONObject> rest = userAddresses(uid);
			if (a.getInt("defaultFlag") == 1 && !rest.isEmpty()) {
				rest.get(0).put("defaultFlag", 1);
			}
			return r;
		}
		// doctors
		else if ("getFamousDoctor".equals(p)) {
			JSONArray list = new JSONArray();
			JSONObject duty = null;
			for (JSONObject d : doctors()) {
				if (d.optBoolean("famous")) {
					JSONObject pd = pubDoctor(d);
					list.put(pd);
					if (duty == null || duty.getInt("i") != 2 && pd.getInt("i") == 2) {
						duty = pd;
					}
				}
			}
			return r.put("doctors", list).putOpt("doctor", duty);
		} else if ("getDoctorsByCond".equals(p)) {
			List<String> types = Arrays.asList(q.optString("type", "1,2,4").split(","));
			String province = q.optString("province"), hospital = q.optString("hospital");
			String department = q.optString("department"), disease = q.optString("disease");
			int weekday = 0;
			if (q.has("weekday")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, q.optInt("weekday") + 1);
				weekday = dayOfWeek(c);
			}
			JSONArray list = new JSONArray();
			for (JSONObject d : doctors()) {
				JSONObject h = find(data.getJSONArray("hospitals"), "name", d.getString("hospital"));
				if (types.contains(d.getString("type"))
						&& (hospital.length() == 0 || hospital.equals(d.getString("hospital")))
						&& (province.length() == 0 || province.equals(h.getString("province")))
						&& (department.length() == 0 || department.equals(d.getString("department")))
						&& (disease.length() == 0 || strings(d.getJSONArray("diseases")).contains(disease))
						&& (weekday == 0 || d.getJSONObject("duty").has(String.valueOf(weekday)))) {
					list.put(pubDoctor(d));
				}
			}
			return r.put("data", list);
		} else if ("searchDoctorsByConf".equals(p)) {
			String key = q.optString("key").trim();
			JSONArray list = new JSONArray();
			for (JSONObject d : doctors()) {
				String text = d.getString("name") + d.getString("hospital") + d.getString("department") + d.getString("title") + d.getString("desc");
				for (int i = 0; i < d.getJSONArray("diseases").length(); i++) {
					JSONObject s = find(data.getJSONArray("diseases"), "category", d.getJSONArray("diseases").getString(i));
					text += s.getString("category") + s.getJSONArray("include").join(",");
				}
				if (text.contains(key)) {
					list.put(pubDoctor(d));
				}
			}
			return r.put("data", list);
		} else if ("getArea".equals(p)) {
			String province = q.optString("province");
			JSONArray list = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (JSONObject h : objects(data.getJSONArray("hospitals"))) {
				String v = province.length() == 0 ? h.getString("province") : province.equals(h.getString("province")) ? h.getString("city") : null;
				if (v != null && !seen.contains(v)) {
					seen.add(v);
					list.put(province.length() == 0 ? (Object) v : new JSONObject().put("_id", h.getString("_id")).put("province", province).put("city", v));
				}
			}
			return r.put("data", list);
		} else if ("getHospital".equals(p)) {
			return r.put("data", inCity(data.getJSONArray("hospitals"), q.optString("city")));
		} else if ("getDisease".equals(p)) {
			return r.put("data", data.getJSONArray("diseases"));
		} else if ("getDoctorDetail".equals(p)) {
			return merge(r, pubDoctor(doctor(q.optString("doctorId"))));
		} else if ("getMyDoctor".equals(p)) {
			String did = user(q).optString("doctorId");
			return did.length() == 0 ? r : merge(r, pubDoctor(doctor(did)));
		} else if ("getHomeDoctors".equals(p)) {
			JSONArray list = new JSONArray();
			for (JSONObject d : doctors()) {
				if ("1".equals(d.getString("type"))) {
					list.put(new JSONObject(d, new String[] { "_id", "name", "title" }).put("headimgurl", url("placeholder.png")));
				}
			}
			return r.put("data", list);
		} else if ("evaluationStatistics".equals(p)) {
			String did = doctor(q.optString("doctorId")).getString("_id");
			List<JSONObject> evs = new ArrayList<JSONObject>();
			for (JSONObject e : evaluations) {
				if (did.equals(e.getString("doctorId"))) {
					evs.add(e);
				}
			}
			if (!q.has("score")) {
				String[] keys = { "satisfied", "pleased", "dissatisfied" };
				for (int i = 0; i < 3; i++) {
					int n = 0;
					for (JSONObject e : evs) {
						n += e.getInt("score") == Integer.parseInt(REMARKS[i][0]) ? 1 : 0;
					}
					r.put(keys[i], (evs.isEmpty() ? 0 : Math.round(n * 100f / evs.size())) + "%");
				}
				return r;
			}
			for (String[] group : REMARKS) {
				if (group[0].equals(String.valueOf(q.optInt("score")))) {
					for (int i = 1; i < group.length; i++) {
						int n = 0;
						for (JSONObject e : evs) {
							n += e.getInt("score") == q.optInt("score") && ("," + e.getString("advice") + ",").contains("," + group[i] + ",") ? 1 : 0;
						}
						r.put(group[i], String.valueOf(n));
					}
				}
			}
			return r;
		} else if ("makeAppointment".equals(p)) {
			JSONObject u = user(q);
			JSONObject d = doctor(q.optString("doctorId"));
			int weekday = 0;
			for (int i = 1; i <= 7; i++) {
				weekday = q.optString("workTimeId").equals(d.getString("_id") + "-" + i) && d.getJSONObject("duty").has(String.valueOf(i)) ? i : weekday;
			}
			need(weekday != 0, "该时段不可预约");
			Calendar c = Calendar.getInstance();
			do {
				c.add(Calendar.DAY_OF_MONTH, 1);
			} while (dayOfWeek(c) != weekday);
			appointments.add(new JSONObject().put("_id", id()).put("userId", u.getString("_id")).put("doctorId", d.getString("_id"))
					.put("workTimeId", q.optString("workTimeId")).put("date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()))
					.put("contacts", q.optString("contacts")).put("contactsMobile", q.optString("contactsMobile")));
			return r;
		}
		// consultation
		else if ("consult".equals(p)) {
			JSONObject u = user(q);
			newSession(u, doctor(q.optString("doctorId")).getString("_id"));
			return r;
		} else if ("sendMsgToAppServer".equals(p)) {
			JSONObject u = user(q);
			JSONObject s = session(u);
			String type = q.optString("type");
			String content = q.optString("content");
			if ("image".equals(type) || "voice".equals(type)) {
				content = store(q.getString("data"), "image".equals(type) ? ".jpg" : ".mp3");
			}
			JSONObject m = message(s, type, content).put("from_user_id", u.getString("_id")).put("duration", q.optLong("duration"))
					.put("location_X", q.optString("location_X")).put("location_Y", q.optString("location_Y")).put("invisible", q.optString("invisible"));
			return r.put("_id", m.getString("_id"));
		} else if ("autoMessage".equals(p)) {
			JSONObject u = user(q);
			JSONObject s = session(u);
			JSONObject d = doctor(s.getString("doctorId"));
			String last = "";
			for (JSONObject t : readings) {
				last = t.getString("userId").equals(u.getString("_id")) ? "（最近一次 " + t.getString("temperature") + "℃）" : last;
			}
			message(s, "text", "您好，已收到宝宝的体温数据" + last + "，" + d.getString("name") + "医生会及时关注。")
					.put("from_doctor_id", d.getString("_id")).put("to_user_id", u.getString("_id"))
					.put("from_doctor_name", d.getString("name")).put("fromHeadImgUri", url("placeholder.png"));
			return r;
		} else if ("getMsg".equals(p) || "getMsgByTimes".equals(p)) {
			String uid = user(q).getString("_id");
			int times = "getMsgByTimes".equals(p) ? q.optInt("times") : 0;
			List<JSONObject> list = new ArrayList<JSONObject>();
			boolean older = false;
			for (JSONObject m : messages) {
				if (uid.equals(m.getString("userId")) && !"yes".equals(m.getString("invisible")) && (times == 0 || times == m.getInt("times"))) {
					if (m.getString("_id").equals(q.optString("minId"))) {
						older = true;
						break;
					}
					list.add(m);
				}
			}
			if (q.has("minId") && !older) {
				list.clear();
			}
			JSONArray out = new JSONArray();
			for (JSONObject m : list.subList(Math.max(0, list.size() - PAGE), list.size())) {
				JSONObject s = sessionOf(uid, m.getInt("times"));
				JSONObject o = new JSONObject(m.toString());
				o.remove("userId");
				o.remove("invisible");
				if (m.has("from_doctor_id") && s.getBoolean("closed") && s.getString("score").length() == 0) {
					o.put("closed", "yes");
				}
				out.put(o);
			}
			return r.put("data", out);
		} else if ("getMsgTypeByTimes".equals(p)) {
			String uid = user(q).getString("_id");
			JSONArray list = new JSONArray();
			for (JSONObject s : sessions) {
				if (uid.equals(s.getString("userId"))) {
					JSONObject d = doctor(s.getString("doctorId"));
					String first = "";
					for (JSONObject m : messages) {
						if (first.length() == 0 && m.getString("sessionId").equals(s.getString("_id")) && m.has("from_user_id")
								&& "text".equals(m.getString("type")) && !"yes".equals(m.getString("invisible"))) {
							first = m.getString("content");
						}
					}
					insert(list, 0, new JSONObject().put("content", first).put("doctorName", d.getString("name")).put("department", d.getString("department"))
							.put("createTime", s.getLong("createTime")).put("times", s.getInt("times"))
							.put("score", s.getString("score").length() == 0 ? "未评价" : s.getString("score")));
				}
			}
			return r.put("data", list);
		} else if ("evaluation".equals(p)) {
			JSONObject u = user(q);
			JSONObject s = sessionOf(u.getString("_id"), q.optInt("times"));
			int score = q.optInt("score");
			need(s != null && s.getString("doctorId").equals(q.optString("doctorId")), "没有找到这次咨询");
			need(s.getString("score").length() == 0, "这次咨询已评价");
			evaluations.add(new JSONObject().put("userId", u.getString("_id")).put("doctorId", s.getString("doctorId"))
					.put("times", s.getInt("times")).put("score", score).put("desc", q.optString("desc")).put("advice", q.optString("advice")));
			s.put("score", score == 10 ? "非常满意" : score == 8 ? "满意" : "不满意");
			return r;
		}
		// shop and payment
		else if ("getCommodityByType".equals(p)) {
			JSONObject pr = find(data.getJSONArray("products"), "commodityType", q.optInt("commodityType", 1));
			need(pr != null, "没有该商品");
			return r.put("data", pubProduct(pr, 100));
		} else if ("submitOrder".equals(p)) {
			JSONObject u = user(q);
			JSONObject pr = find(data.getJSONArray("products"), "_id", q.optString("goodsId"));
			need(pr != null, "没有该商品");
			JSONObject a = address(u.getString("_id"), q.optString("subId"));
			int quantity = q.optInt("quantity");
			orders.add(new JSONObject().put("_id", id()).put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq)
					.put("user_id", u.getString("_id")).put("quantity", quantity).put("price", pr.getInt("price") * 100)
					.put("freight", pr.getInt("freight") * 100).put("amount", pr.getInt("price") * 100 * quantity).put("message", q.optString("message"))
					.put("imgUri", url(pr.getString("logoUri"))).put("desc", pr.getString("description")).put("name", a.getString("name"))
					.put("status", 1)
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return r;
		} else if ("getOrders".equals(p)) {
			String uid = user(q).getString("_id");
			JSONArray list = new JSONArray();
			for (JSONObject o : orders) {
				if (uid.equals(o.getString("user_id"))) {
					insert(list, 0, o);
				}
			}
			return r.put("data", list);
		} else if ("getCardPrice".equals(p)) {
			if (q.has("level")) {
				JSONObject c = card(Integer.parseInt(q.optString("level")));
				return r.put("card", new JSONObject().put(q.optString("level"), c.getString("price")));
			}
			if (q.has("productName")) {
				JSONObject pr = find(data.getJSONArray("products"), "name", q.optString("productName"));
				need(pr != null, "没有该商品");
				return r.put("product", new JSONObject().put(pr.getString("name"), String.valueOf(pr.getInt("price"))));
			}
			JSONArray products = new JSONArray();
			for (JSONObject pr : objects(data.getJSONArray("products"))) {
				products.put(pubProduct(pr, 1));
			}
			return r.put("card", data.getJSONArray("cards")).put("product", products);
		} else if ("payForDoctor".equals(p)) {
			JSONObject u = user(q);
			JSONObject d = doctor(q.optString("doctorId"));
			int month = q.optInt("month");
			JSONObject c = card(month == 1 ? 1 : month == 3 ? 2 : 3);
			need(q.optInt("money") == Integer.parseInt(c.getString("price")), "金额不正确");
			return r.put("data", payOrder(new JSONObject().put("userId", u.getString("_id")).put("doctorId", d.getString("_id"))
					.put("level", c.getInt("level")).put("money", q.optInt("money") * 100)));
		} else if ("payForMember".equals(p) || "newPurchase".equals(p)) {
			JSONObject u = user(q);
			JSONObject c = card(q.optInt("level"));
			need(q.optInt("money") == Integer.parseInt(c.getString("price")) * 100, "金额不正确");
			JSONObject member = member(q, u, c.getInt("level"), "payForMember".equals(p));
			return r.put("data", payOrder(member.put("money", q.optInt("money"))));
		} else if ("payNotify".equals(p)) {
			JSONObject o = payOrders.get(q.optString("prepayId"));
			need(o != null, "没有该订单");
			if (!o.optBoolean("paid")) {
				o.put("paid", true);
				apply(o);
			}
			return r;
		} else if ("check".equals(p)) {
			JSONObject u = user(q);
			JSONObject c = cards.get(q.optString("password"));
			need(c != null && !c.optBoolean("used"), "会员卡密码无效");
			checkedCards.put(u.getString("_id"), c);
			return r.put("level", c.getInt("level"));
		} else if ("payForCheckMember".equals(p) || "newCheckPass".equals(p)) {
			JSONObject u = user(q);
			JSONObject c = checkedCards.get(u.getString("_id"));
			need(c != null && !c.optBoolean("used") && c.getInt("level") == q.optInt("level"), "请先验证会员卡");
			JSONObject member = member(q, u, c.getInt("level"), "payForCheckMember".equals(p));
			c.put("used", true);
			checkedCards.remove(u.getString("_id"));
			apply(member);
			return r.put("data", pubUser(u));
		}
		// vaccines
		else if ("index".equals(p)) {
			JSONObject u = user(q);
			int days = 0;
			try {
				days = (int) ((System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd").parse(u.getString("birthday")).getTime()) / DAY);
			} catch (Exception e) {
				// no birthday yet: counted from today
			}
			JSONArray groups = new JSONArray();
			int next = 0;
			for (JSONObject g : objects(data.getJSONArray("schedule"))) {
				JSONArray list = new JSONArray();
				for (int i = 0; i < g.getJSONArray("vaccine").length(); i++) {
					JSONArray v = g.getJSONArray("vaccine").getJSONArray(i);
					JSONObject info = find(data.getJSONArray("vaccines"), "nameS", v.getString(0));
					list.put(new JSONObject().put("id", info.getString("_id") + "-" + g.getInt("day")).put("isFree", info.getInt("isFree"))
							.put("name", v.getString(1)).put("nameS", v.getString(0)));
				}
				groups.put(new JSONObject().put("age", g.getString("age")).put("vaccine", list));
				if (next == 0 && g.getInt("day") > days) {
					next = g.getInt("day") - days;
				}
			}
			return r.put("nextVaccineDays", next).put("days", days).put("vaccine", groups);
		} else if ("vaccineStore".equals(p)) {
			String key = q.optString("vaccineName");
			JSONArray list = new JSONArray();
			for (JSONObject v : objects(data.getJSONArray("vaccines"))) {
				if (v.getString("vaccineName").contains(key) || v.getString("nameS").contains(key)) {
					list.put(new JSONObject(v, new String[] { "_id", "vaccineName", "nameS" }));
				}
			}
			return r.put("vaccineStore", list);
		} else if ("vaccineDetail".equals(p)) {
			JSONObject v = find(data.getJSONArray("vaccines"), "vaccineName", q.optString("vaccineName"));
			v = v != null ? v : find(data.getJSONArray("vaccines"), "nameS", q.optString("vaccineName"));
			need(v != null, "没有该疫苗");
			return merge(r, v);
		} else if ("vaccineCourse".equals(p)) {
			user(q);
			JSONArray rs = new JSONArray();
			for (JSONObject c : objects(data.getJSONArray("courses"))) {
				rs.put(new JSONObject(c.toString()).put("resId", url(c.getString("resId"))));
			}
			return r.put("url", base + "/page/").put("first", rs.get(0)).put("rs", rs);
		} else if ("vaccination".equals(p)) {
			Map<String, JSONArray> provinces = new LinkedHashMap<String, JSONArray>();
			List<String> seen = new ArrayList<String>();
			for (JSONObject a : objects(data.getJSONArray("areas"))) {
				if (!provinces.containsKey(a.getString("province"))) {
					provinces.put(a.getString("province"), new JSONArray());
				}
				if (!seen.contains(a.getString("city"))) {
					seen.add(a.getString("city"));
					provinces.get(a.getString("province")).put(new JSONObject(a, new String[] { "_id", "province", "city" }));
				}
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONArray> e : provinces.entrySet()) {
				list.put(new JSONObject().put("province", e.getKey()).put("citys", e.getValue()));
			}
			return r.put("list", list);
		} else if ("area".equals(p)) {
			return r.put("list", inCity(data.getJSONArray("areas"), q.optString("city")));
		}
		// thermometer and firmware
		else if ("getReportList".equals(p)) {
			String uid = user(q).getString("_id");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			List<JSONObject> day = new ArrayList<JSONObject>();
			for (JSONObject t : readings) {
				if (uid.equals(t.getString("userId")) && f.format(new Date(t.getLong("createTime"))).equals(q.optString("queryTime"))) {
					int i = day.size();
					while (i > 0 && day.get(i - 1).getLong("createTime") > t.getLong("createTime")) {
						i--;
					}
					day.add(i, t);
				}
			}
			return r.put("data", new JSONArray(day));
		} else if ("report".equals(p)) {
			String uid = user(q).getString("_id");
			for (JSONObject t : readings) {
				if (uid.equals(t.getString("userId")) && t.getString("serialNo").equals(q.optString("serialNo"))) {
					return r.put("data", t);
				}
			}
			long time = q.optString("serialNo").matches("\\d{10,}") ? Long.parseLong(q.optString("serialNo")) : System.currentTimeMillis();
			JSONObject t = new JSONObject().put("_id", id()).put("userId", uid).put("temperature", String.valueOf(q.getDouble("temperature")))
					.put("serialNo", q.optString("serialNo")).put("createTime", time);
			readings.add(t);
			return r.put("data", t);
		} else if ("getNewestFirmwareInfo".equals(p) || "getFirmwareList".equals(p)) {
			JSONArray list = data.getJSONArray("firmware");
			return "getFirmwareList".equals(p) ? r.put("data", list) : r.put("version", list.get(0));
		}
		// reports, clock, misc
		else if ("getCheckupList".equals(p)) {
			JSONObject u = user(q);
			JSONArray list = data.getJSONArray("checkups");
			String did = u.optString("doctorId");
			return r.put("i", did.length() > 0 && pubDoctor(doctor(did)).getInt("i") == 2 ? 2 : 1)
					.put("result", list.length() == 0 ? "无" : list.getJSONObject(0).getInt("result") == 1 ? "良好" : "不合格")
					.put("checkups", list);
		} else if ("getClock".equals(p)) {
			user(q);
			return r.put("list", data.getJSONArray("clocks"));
		} else if ("saveUserAdvice".equals(p)) {
			JSONObject u = user(q);
			advices.add(new JSONObject().put("userId", u.getString("_id")).put("content", q.optString("content")).put("createTime", System.currentTimeMillis()));
			return r;
		} else if ("getVideoCourse".equals(p)) {
			JSONObject v = data.getJSONObject("videoCourse");
			return merge(r, v).put("headImgUri", url(v.getString("headImgUri"))).put("url", base + "/page/" + v.getString("url"));
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private static void need(boolean ok, String info) {
		if (!ok) {
			throw new Refused(info);
		}
	}

	private String id() {
		return Long.toString(++seq);
	}

	private String url(String file) {
		return base + "/files/" + file;
	}

	private String store(String base64, String ext) {
		String name = "u" + id() + "-" + Integer.toHexString(random.nextInt()) + ext;
		files.put(name, Base64.getDecoder().decode(base64));
		return url(name);
	}

	private static String hash(String salt, String password) throws Exception {
		byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(h);
	}

	private void setPassword(JSONObject u, String password) throws Exception {
		passwords.put(u.getString("_id"), hash(u.getString("salt"), password));
	}

	private void useCode(String purpose, String mobile, String code) {
		Object[] c = codes.get(purpose + ":" + mobile);
		need(c != null && c[0].equals(code) && (Long) c[1] > System.currentTimeMillis(), "验证码错误");
		codes.remove(purpose + ":" + mobile);
	}

	private JSONObject newUser(String mobile, String nickname) throws Exception {
		JSONObject u = new JSONObject().put("_id", id()).put("mobile", mobile).put("nickname", nickname).put("name", "")
				.put("headimgurl", "").put("province", "").put("city", "").put("address", "").put("birthday", "").put("sex", 1)
				.put("type", 0).put("expiry", 0L).put("doctorId", "").put("salt", Long.toHexString(random.nextLong()));
		users.put(u.getString("_id"), u);
		return u;
	}

	private JSONObject user(JSONObject q) {
		JSONObject u = users.get(q.optString("userId"));
		need(u != null, "用户不存在，请重新登录");
		return u;
	}

	private JSONObject userByMobile(String mobile) throws Exception {
		for (JSONObject u : users.values()) {
			if (mobile.length() > 0 && mobile.equals(u.getString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject pubUser(JSONObject u) throws Exception {
		JSONObject o = new JSONObject(u, USER_KEYS);
		long left = u.getLong("expiry") - System.currentTimeMillis();
		int days = left > 0 ? (int) ((left + DAY - 1) / DAY) : 0;
		o.put("type", days > 0 ? u.getInt("type") : 0).put("days", days).put("age", "");
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(u.getString("birthday")));
			Calendar now = Calendar.getInstance();
			int months = (now.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - b.get(Calendar.MONTH)
					- (now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
			o.put("age", months < 12 ? Math.max(months, 0) + "个月" : months / 12 + "岁" + (months % 12 > 0 ? months % 12 + "个月" : ""));
		} catch (Exception e) {
			// no birthday: age stays empty
		}
		return o;
	}

	/** Checks and collects what a membership order (bought or by card) will set once it is effective. */
	private JSONObject member(JSONObject q, JSONObject u, int level, boolean withBaby) throws Exception {
		JSONObject m = new JSONObject().put("userId", u.getString("_id")).put("level", level).put("parentName", q.optString("nickname"));
		if (withBaby) {
			JSONObject d = doctor(q.optString("doctorId"));
			m.put("doctorId", d.getString("_id")).put("babySex", q.optInt("babySex", 1)).put("babynickname", q.optString("babynickname"))
					.put("birthday", q.optString("birthday")).put("parentSex", q.optInt("sex", 0)).put("identify", q.optString("identify"));
		}
		useCode("bind", q.optString("mobile"), q.optString("code"));
		return m;
	}

	private JSONObject payOrder(JSONObject o) throws Exception {
		String prepayId = "wx" + System.currentTimeMillis() + id();
		payOrders.put(prepayId, o.put("prepayId", prepayId).put("paid", false));
		System.out.println("Pay order " + prepayId + " waits for payNotify: " + o);
		// The appid, partnerid and sign sent back here are empty strings, and no signature is ever
		// computed. A WeChat Pay app-payment request built from a real backend's prepay reply has
		// all three filled in, with the sign computed over the other fields. A client that passes
		// this reply on to the WeChat SDK therefore cannot complete a real payment. The order only
		// takes effect when payNotify is sent for its prepay id.
		return new JSONObject().put("appid", "").put("partnerid", "").put("prepayid", prepayId).put("package", "Sign=WXPay")
				.put("noncestr", Long.toHexString(random.nextLong())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("sign", "");
	}

	/** Makes a paid (or card-bound) membership or doctor term effective for its user. */
	private void apply(JSONObject o) throws Exception {
		JSONObject u = users.get(o.getString("userId"));
		long now = System.currentTimeMillis();
		u.put("expiry", Math.max(u.getLong("expiry"), now) + card(o.getInt("level")).getInt("days") * DAY);
		u.put("type", o.getInt("level"));
		if (o.optString("doctorId").length() > 0) {
			u.put("doctorId", o.getString("doctorId"));
		}
		if (o.has("babySex")) {
			u.put("sex", o.getInt("babySex")).put("babynickname", o.getString("babynickname"));
			if (o.getString("birthday").length() > 0) {
				u.put("birthday", o.getString("birthday"));
			}
		}
		for (String k : new String[] { "parentName", "parentSex", "identify" }) {
			if (o.has(k)) {
				u.put(k, o.get(k));
			}
		}
	}

	private JSONObject card(int level) throws Exception {
		JSONObject c = find(data.getJSONArray("cards"), "level", level);
		need(c != null, "没有该会员卡");
		return c;
	}

	private List<JSONObject> userAddresses(String uid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : addresses) {
			if (uid.equals(a.getString("userId"))) {
				list.add(a);
			}
		}
		return list;
	}

	private JSONObject address(String uid, String subId) throws Exception {
		for (JSONObject a : userAddresses(uid)) {
			if (a.getString("_id").equals(subId)) {
				return a;
			}
		}
		throw new Refused("没有该地址");
	}

	private static JSONObject pubAddress(JSONObject a) throws Exception {
		JSONObject o = new JSONObject(a.toString());
		o.remove("userId");
		return o;
	}

	private List<JSONObject> doctors() throws Exception {
		return objects(data.getJSONArray("doctors"));
	}

	private JSONObject doctor(String id) throws Exception {
		JSONObject d = find(data.getJSONArray("doctors"), "_id", id);
		need(d != null, "没有该医生");
		return d;
	}

	private JSONObject pubDoctor(JSONObject d) throws Exception {
		JSONObject o = new JSONObject(d, DOCTOR_KEYS).put("headImgUri", url("placeholder.png"));
		JSONObject duty = d.getJSONObject("duty");
		JSONArray times = new JSONArray();
		for (int i = 1; i <= 7; i++) {
			JSONArray h = duty.optJSONArray(String.valueOf(i));
			o.put("startTime" + i, h == null ? 100 : h.getInt(0)).put("endTime" + i, h == null ? 100 : h.getInt(1));
			if (h != null) {
				times.put(new JSONObject().put("_id", d.getString("_id") + "-" + i).put("weekday", i).put("startTime", h.getInt(0) + ":00")
						.put("endTime", h.getInt(1) + ":00"));
			}
		}
		Calendar now = Calendar.getInstance();
		int today = dayOfWeek(now), hour = now.get(Calendar.HOUR_OF_DAY);
		int start = o.getInt("startTime" + today), end = o.getInt("endTime" + today);
		return o.put("workTimes", times).put("startTime", start).put("endTime", end).put("i", start <= hour && hour <= end ? 2 : 1);
	}

	private JSONObject pubProduct(JSONObject p, int unit) throws Exception {
		JSONObject o = new JSONObject(p.toString()).put("logoUri", url(p.getString("logoUri")));
		return o.put("price", p.getInt("price") * unit).put("freight", p.getInt("freight") * unit);
	}

	/** The user's current consultation (the latest), opened with the family doctor when there is none. */
	private JSONObject session(JSONObject u) throws Exception {
		JSONObject last = null;
		for (JSONObject s : sessions) {
			last = s.getString("userId").equals(u.getString("_id")) ? s : last;
		}
		if (last != null) {
			return last;
		}
		need(u.getString("doctorId").length() > 0, "请先选择咨询的医生");
		return newSession(u, u.getString("doctorId"));
	}

	private JSONObject newSession(JSONObject u, String doctorId) throws Exception {
		int times = 0;
		for (JSONObject s : sessions) {
			if (s.getString("userId").equals(u.getString("_id"))) {
				s.put("closed", true);
				times = s.getInt("times");
			}
		}
		JSONObject s = new JSONObject().put("_id", id()).put("userId", u.getString("_id")).put("doctorId", doctorId)
				.put("times", times + 1).put("createTime", System.currentTimeMillis()).put("closed", false).put("score", "");
		sessions.add(s);
		return s;
	}

	private JSONObject sessionOf(String uid, int times) throws Exception {
		for (JSONObject s : sessions) {
			if (uid.equals(s.getString("userId")) && s.getInt("times") == times) {
				return s;
			}
		}
		return null;
	}

	private JSONObject message(JSONObject s, String type, String content) throws Exception {
		JSONObject m = new JSONObject().put("_id", id()).put("userId", s.getString("userId")).put("sessionId", s.getString("_id"))
				.put("times", s.getInt("times")).put("type", type).put("content", content)
				.put("createTime", System.currentTimeMillis()).put("invisible", "");
		messages.add(m);
		return m;
	}

	/** Day of week with 1 = Monday ... 7 = Sunday, as the app counts it. */
	private static int dayOfWeek(Calendar c) {
		int d = c.get(Calendar.DAY_OF_WEEK) - 1;
		return d == 0 ? 7 : d;
	}

	private static JSONObject find(JSONArray list, String key, Object value) throws Exception {
		for (JSONObject o : objects(list)) {
			if (String.valueOf(value).equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> objects(JSONArray list) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			out.add(list.getJSONObject(i));
		}
		return out;
	}

	private static JSONArray inCity(JSONArray list, String city) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : objects(list)) {
			if (o.getString("city").equals(city)) {
				out.put(o);
			}
		}
		return out;
	}

	private static List<String> strings(JSONArray list) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			out.add(list.getString(i));
		}
		return out;
	}

	private static void insert(JSONArray list, int index, Object value) throws Exception {
		for (int i = list.length(); i > index; i--) {
			list.put(i, list.get(i - 1));
		}
		list.put(index, value);
	}

	private static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			into.put(k, from.get(k));
		}
		return into;
	}
}
