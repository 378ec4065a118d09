/*
 * Robolectric tests for the app's shared plumbing: CommAsyncTask replies and failures, the stored
 * server URL, the stored user and the data-list cache, and the disconnect alarm dialog. The send
 * helper runs one CommAsyncTask and records every listener callback in arrival order. It waits for
 * the first callback, then settles, so a second callback would also be recorded. Tests that call
 * CacheService.stop and then start check that the user and cached lists are read back after a
 * restart. The alarm test makes ShadowMediaPlayer report a playable length so that the alarm can
 * be seen playing and then stopping.
 */
package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Parcelable;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.AlarmManager;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.DoctorWorkTime;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask.TaskFinishedListener;

/**
 * The framework rules the jobs rest on: replies and failures reaching the listener,
 * the server setting, the stored user and the cache, and the alarm dialog's cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest extends AppTestSupport {

	/** What the listener heard: the reply, or the error text, in order. */
	private static List<Object> send(String processor, ParamMap params) throws Exception {
		// The listener callbacks fill this list and the wait below reads it; every callback
		// appends, so its size exposes a doubled callback or a reply mixed with an error.
		final List<Object> heard = new ArrayList<Object>();
		new CommAsyncTask(app(), processor, new TaskFinishedListener() {
			public boolean onPre() {
				return true;
			}

			public void onFinished(ParamMap param) {
				heard.add(param);
			}

			public void onError(String err) {
				// The prefix tells an error string apart from a reply ParamMap in the same list,
				// and the failure test matches on it.
				heard.add("onError: " + err);
			}
		}).execute(params);
		// This wait ends at the first callback; settle(100) then leaves room for a late second
		// one, which failuresReachOnErrorNeverOnFinished catches by asserting a size of one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty();
			}
		});
		settle(100);
		return heard;
	}

	@Test
	public void repliesOfEitherStatusReachOnFinishedWithTheirValuesReadable() throws Exception {
		// A refused login still comes back through call as a reply with status 0 and the server's
		// info text, not as an error.
		UserInfo user = loginNewUser();
		ParamMap p = new ParamMap();
		p.put("mobile", user.mobile);
		p.put("password", "wrong");
		ParamMap refused = call("userLogin", p);
		// The default of -1 makes a missing status fail the check instead of reading as 0.
		assertEquals(0, refused.getInt("status", -1));
		assertEquals("手机号或密码错误", refused.getString("info"));

		// The avatar mixes high bytes (0xff, 0x80) with a zero, so the download below shows the
		// upload kept the raw bytes.
		byte[] avatar = { (byte) 0xff, (byte) 0xd8, 0, 1, 2, (byte) 0x80 };
		p = new ParamMap();
		p.put("userId", user.userId);
		p.put("mobile", user.mobile);
		// Sex is sent as the int 2 and read back with getString as "2", so reply values can be
		// read in either form.
		p.put("sex", 2);
		p.put("headimgurl", avatar);
		ParamMap reply = call("setUserInfo", p);
		assertEquals("1", reply.getString("status"));
		ParamMap data = (ParamMap) reply.get("data");
		assertEquals("2", data.getString("sex"));
		assertEquals(Long.parseLong(user.userId), data.getLong("_id", -1));
		InputStream in = new URL(data.getString("headimgurl")).openStream();
		// The buffer is one byte longer than the avatar, so extra bytes in the download would
		// show; the loop stops when read returns -1 or 0, which happens once the buffer is full,
		// and copyOf trims the result to the n bytes read.
		byte[] got = new byte[avatar.length + 1];
		int n = 0;
		for (int r; (r = in.read(got, n, got.length - n)) > 0;) {
			n += r;
		}
		in.close();
		assertArrayEquals(avatar, Arrays.copyOf(got, n));

		// A list reply carries data as an Object[] of ParamMap rows, each with a non-empty _id.
		Object[] doctors = (Object[]) call("getDoctorsByCond", new ParamMap()).get("data");
		assertTrue(doctors.length > 0);
		assertTrue(((ParamMap) doctors[0]).getString("_id").length() > 0);
	}

	@Test
	public void failuresReachOnErrorNeverOnFinished() throws Exception {
		// An unknown processor name gives HTTP 404, which reaches onError once and never reaches
		// onFinished.
		List<Object> heard = send("noSuchProcessor", new ParamMap());
		assertEquals(1, heard.size());
		assertTrue(String.valueOf(heard.get(0)), String.valueOf(heard.get(0)).contains("onError: 服务器错误（HTTP 404）"));

		// Binding port 0 and closing the socket yields a local port with nothing listening, so the
		// next request is refused and the network-failure text is expected instead of an HTTP
		// status.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ShareDataLocal.getInstance(app()).setStringValue(ShareDataLocal.KEY_SERVER_URL,
				"http://127.0.0.1:" + closed.getLocalPort() + "/app");
		// The server URL just stored takes effect for this send.
		heard = send("userLogin", new ParamMap());
		assertEquals(1, heard.size());
		assertEquals("onError: 网络连接失败，请检查网络", heard.get(0));
	}

	@Test
	public void serverSettingWinsOverSplashDefault() throws Exception {
		// Running SplashActivity must keep the server URL already stored rather than write its own
		// default over it; a request then still reaches the test server.
		Robolectric.buildActivity(SplashActivity.class).setup();
		ShareDataLocal sdl = ShareDataLocal.getInstance(app());
		assertEquals(server.getUrl(), sdl.getServerUrl());
		assertTrue(send("getDoctorsByCond", new ParamMap()).get(0) instanceof ParamMap);
		// With the setting removed, getServerUrl falls back to the built-in default address.
		sdl.removeValue(ShareDataLocal.KEY_SERVER_URL);
		assertEquals("http://open.server.example/app", sdl.getServerUrl());
	}

	@Test
	public void storedUserSurvivesRestartAndLogOutClearsIt() throws Exception {
		UserInfo user = loginNewUser();
		// Stopping and restarting the cache for the package makes the next getUserInfo read the
		// stored user back.
		CacheService.stop();
		CacheService.start(app().getPackageName());
		UserInfo copy = ToolsUtil.getUserInfo(app());
		assertEquals(user.userId, copy.userId);
		assertEquals(user.mobile, copy.mobile);
		// Editing the returned object must not change what is stored: the next getUserInfo still
		// gives the old nickname.
		copy.nickname = "changed";
		assertEquals(user.nickname, ToolsUtil.getUserInfo(app()).nickname);

		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// Logging out asks for confirmation; btn_pos on the latest dialog confirms it, and the
		// restart below shows the clearing reached storage.
		mine.findViewById(R.id.mine_login_out_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		CacheService.stop();
		CacheService.start(app().getPackageName());
		assertNull(ToolsUtil.getUserInfo(app()));
	}

	@Test
	public void cachedListComesBackAsAppClassesAndNullClearsIt() throws Exception {
		Object[] doctors = (Object[]) call("getDoctorsByCond", new ParamMap()).get("data");
		ArrayList<Parcelable> list = new ArrayList<Parcelable>();
		DoctorInfo doctor = new DoctorInfo();
		// A real server row is loaded, so the DoctorInfo carries a nested workTimeList that the
		// round trip must keep.
		doctor.loadFromServerData((ParamMap) doctors[0]);
		list.add(doctor);
		// The cache is keyed by the Crc64Long of a text key.
		long key = CacheService.Crc64Long("KEY_FIND_DOCTOR_LIST");
		CacheService.saveDataList2Cache(key, list);
		CacheService.stop();
		CacheService.start(app().getPackageName());
		// After the restart, the entry comes back as DoctorInfo holding DoctorWorkTime items, so
		// the cast and the nested reads work.
		DoctorInfo back = (DoctorInfo) CacheService.loadCachedDataList(key).get(0);
		assertEquals(doctor.name, back.name);
		assertEquals(doctor.workTimeList.size(), back.workTimeList.size());
		DoctorWorkTime time = back.workTimeList.get(0);
		assertEquals(doctor.workTimeList.get(0).startTime, time.startTime);
		// Saving null for a key removes its entry, so loading it afterwards gives null.
		CacheService.saveDataList2Cache(key, null);
		assertNull(CacheService.loadCachedDataList(key));
	}

	@Test
	public void cancellingTheDisconnectAlarmDialogSilencesTheAlarm() throws Exception {
		// Every data source is given a 60000 ms length and a preparation delay of 0, so the alarm
		// sound can start and is still playing when checked.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		loginNewUser();
		ThermograhoActivity thermo = Robolectric.buildActivity(ThermograhoActivity.class).setup().get();
		// A connected state followed by a lost one starts the alarm and shows its dialog.
		thermo.onDataState(true);
		thermo.onDataState(false);
		// The alarm is a private field of the activity, so it is read by reflection to check
		// playback.
		AlarmManager alarm = ReflectionHelpers.getField(thermo, "alarm");
		assertTrue(alarm.isPlaying());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Back cancels the dialog; settle(0) runs the queued work, so the cancel handling has
		// finished before the alarm is checked.
		dialog.onBackPressed();
		settle(0);
		assertFalse(dialog.isShowing());
		assertFalse(alarm.isPlaying());
	}
}
