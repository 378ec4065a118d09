package cn.meltavo.acerdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask.TaskFinishedListener;
import cn.meltavo.wall.local.ShareDataLocal;

/**
 * Shared by the app's Robolectric tests: one replacement server for the run, the app's server
 * setting pointed at it, and waiting for the app's background requests.
 */
public abstract class AppTestSupport {

	protected static BackendServer server;
	/** Everything printed while the tests run; the replacement server logs its SMS codes here. */
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static int users;

	@Before
	public void pointAppAtServer() throws Exception {
		synchronized (AppTestSupport.class) {
			if (server == null) {
				final PrintStream out = System.out;
				System.setOut(new PrintStream(new OutputStream() {
					public void write(int b) {
						write(new byte[] { (byte) b }, 0, 1);
					}

					public void write(byte[] b, int off, int len) {
						out.write(b, off, len);
						synchronized (log) {
							log.write(b, off, len);
						}
					}
				}, true));
				server = BackendServer.start(0);
			}
		}
		ShareDataLocal.getInstance(app()).setStringValue(ShareDataLocal.KEY_SERVER_URL, server.getUrl());
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The last SMS code the replacement server logged for this phone. */
	protected static String smsCode(String mobile) throws Exception {
		String text;
		synchronized (log) {
			text = log.toString("UTF-8");
		}
		int at = text.lastIndexOf("SMS code for " + mobile + ": ");
		if (at < 0) {
			throw new AssertionError("no SMS code for " + mobile);
		}
		return text.substring(at).split(": ")[1].trim().substring(0, 6);
	}

	/** Sends one request through the app's own task and gives back the reply. */
	protected static ParamMap call(String processor, ParamMap params) throws Exception {
		final ParamMap[] reply = new ParamMap[1];
		final String[] error = new String[1];
		new CommAsyncTask(app(), processor, new TaskFinishedListener() {
			public boolean onPre() {
				return true;
			}

			public void onFinished(ParamMap param) {
				reply[0] = param;
			}

			public void onError(String err) {
				error[0] = err;
			}
		}).execute(params);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null || error[0] != null;
			}
		});
		if (error[0] != null) {
			throw new AssertionError(processor + ": " + error[0]);
		}
		return reply[0];
	}

	/** A new user registered on the replacement server and stored as the logged-in user. */
	protected static UserInfo loginNewUser() throws Exception {
		String mobile = "139" + String.format("%08d", ++users + (System.nanoTime() % 1000) * 10000);
		ParamMap p = new ParamMap();
		p.put("mobile", mobile);
		p.put("codeType", 3);
		call("getNewCode", p);
		p = new ParamMap();
		p.put("mobile", mobile);
		p.put("code", smsCode(mobile));
		p.put("password", "secret1");
		p.put("nickname", "宝妈" + users);
		ParamMap reply = call("userRegistry", p);
		UserInfo user = new UserInfo();
		user.loadFromServerData((ParamMap) reply.get("data"));
		ToolsUtil.setUserInfo(app(), user);
		return user;
	}

	/** Runs the main looper, letting background requests finish, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets pending requests and posts run for the given wall-clock time. */
	protected static void settle(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The texts of the visible text views of a screen, in layout order. */
	protected static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
