/*
 * Drives AskDoctorChatActivity through Robolectric against the server that AppTestSupport starts.
 * Most tests first register a user through loginMember, which also buys a membership; they then
 * send messages either through the chat's own controls or straight to the server with call. The
 * helpers read the chat's pull-to-refresh list, whose adapter has a header row at position 0, so
 * message, row and count all shift indexes by one. The field chat is set by open and read by every
 * list helper, so a screen must be opened before them. Waits poll the main looper rather than
 * sleep for a fixed time.
 */
package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.example.androidlamemp3.util.StorageUtil;
import com.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXPayStandIn;

import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.ImageViewTouch;
import cn.meltavo.acerdoctor.vo.MessageInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;

/**
 * The consultation chat against the replacement server: text, image, voice and location messages
 * sent and shown back, older messages pulled, a past consultation read-only, an image full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AskDoctorChatTest extends AppTestSupport {

	/**
	 * Set by loginMember and read by params, so params needs loginMember to have run first.
	 */
	private UserInfo user;
	private AskDoctorChatActivity chat;

	/** A new user who bought a month's membership with family doctor d1, paid through the WeChat stand-in. */
	private void loginMember() throws Exception {
		user = loginNewUser();
		ParamMap p = params();
		p.put("mobile", user.mobile);
		// A second code request for the same phone; smsCode takes the last code logged for a
		// phone, so the payment below gets this code rather than the registration one.
		call("getNewCode", p);
		p = params();
		p.put("level", 1);
		p.put("money", 3000);
		p.put("mobile", user.mobile);
		p.put("code", smsCode(user.mobile));
		p.put("doctorId", "d1");
		p.put("babynickname", "小宝");
		PayReq req = new PayReq();
		// The payForMember reply's data map carries the prepay id, which PayReq hands to the
		// payment library.
		req.prepayId = ((ParamMap) call("payForMember", p).get("data")).getString("prepayid");
		// Setting WXPayStandIn to the server's address before sendReq makes this request complete
		// as paid; it is set back to null straight after so that later requests in the same run
		// are not affected.
		WXPayStandIn.setPaid(server.getUrl());
		WXAPIFactory.createWXAPI(app(), null).sendReq(req);
		WXPayStandIn.setPaid(null);
		// Takes the screen started by the payment result off Robolectric's queue, so that later
		// nextStarted calls in a test see only the screens the test itself triggers.
		nextStarted();
		// Re-reads the user after payment so that the stored UserInfo carries the membership that
		// the chat checks.
		user.loadFromServerData((ParamMap) call("getUserInfo", params()).get("user"));
		ToolsUtil.setUserInfo(app(), user);
	}

	private ParamMap params() {
		ParamMap p = new ParamMap();
		// Every request map starts with the logged-in user's id.
		p.put("userId", user.userId);
		return p;
	}

	private void send(String text) throws Exception {
		ParamMap p = params();
		p.put("type", "text");
		p.put("content", text);
		// Goes straight to the server without the screen; call turns any task error into an
		// AssertionError naming the processor.
		call("sendMsgToAppServer", p);
	}

	private AskDoctorChatActivity open(Intent intent) throws Exception {
		// setup runs create, start and resume, so the chat starts its first load; the 300 ms
		// settle lets that load answer before the test reads the list.
		chat = Robolectric.buildActivity(AskDoctorChatActivity.class, intent).setup().get();
		settle(300);
		return chat;
	}

	private AskDoctorChatActivity openChat() throws Exception {
		loginMember();
		return open(new Intent(app(), AskDoctorChatActivity.class));
	}

	private ListView list() {
		// The pull-to-refresh wrapper holds the real ListView; its adapter puts a header at
		// position 0.
		return ((PullToRefreshListView) chat.findViewById(R.id.list_view)).getRefreshableView();
	}

	/** Message i as the chat holds it (the list's header row left out). */
	private MessageInfo message(int i) {
		// For example, message(0) reads adapter item 1.
		return (MessageInfo) list().getAdapter().getItem(i + 1);
	}

	private int count() {
		// An empty chat has only the header, so this returns 0.
		return list().getAdapter().getCount() - 1;
	}

	/** The row the list draws for message i. */
	private View row(int i) {
		// getView is called with no view to reuse, so this is a new row built by the adapter and
		// not the one shown on screen.
		return list().getAdapter().getView(i + 1, null, list());
	}

	private void waitForCount(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Equality, not at least: if the list ever holds more than n items, waitFor times
				// out after its 10 seconds.
				return count() == n;
			}
		});
		// Extra time for posts that the reload queues after the count changes.
		settle(200);
	}

	/**
	 * Depth-first search that returns the first match in child order; when text is given, type
	 * must be TextView or a subclass, because of the cast.
	 */
	private static View find(View v, Class<?> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		// The instanceof check in the loop condition makes leaf views fall through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), type, text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static void clickSheetItem(String text) {
		// The latest dialog is the sheet opened by the click just before, so this must run
		// straight after that click.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).performClick();
	}

	private static void touch(View v, int action) {
		touch(v, action, 0);
	}

	private static void touch(View v, int action, long later) {
		// The offset lets a sequence of events carry spaced times without waiting: the double tap
		// below uses 0, 50, 150 and 200 ms.
		long now = SystemClock.uptimeMillis() + later;
		MotionEvent e = MotionEvent.obtain(now, now, action, 200, 300, 0);
		v.dispatchTouchEvent(e);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	private static void writePicture(File file) throws Exception {
		// The camera path under external storage may not exist yet, so its folders are made before
		// the file is written.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The phone's media store: Android asks it to scan the file that a camera intent names. */
	public static class MediaStoreStandIn extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			// An empty Bundle, so that a scan request through call gets a non-null answer; every
			// other method answers null or 0.
			return new Bundle();
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void textFromTheAskDoctorTabIsSentAndTheAnswerShownOnNotice() throws Exception {
		loginMember();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle(300);
		// The ask-doctor tab is an embedded activity, so its button lives in the group's current
		// activity and not in MainTabActivity's own views.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ask_doctor_chat_btn).performClick();
		Intent intent = nextStarted();
		assertEquals(AskDoctorChatActivity.class.getName(), intent.getComponent().getClassName());
		open(intent);
		assertEquals("与医生对话", ((TextView) chat.findViewById(R.id.top_title)).getText().toString());
		TextView box = (TextView) chat.findViewById(R.id.ask_doctor_content_tv);
		box.setText("宝宝发烧38度5");
		View sendButton = chat.findViewById(R.id.btn_asc_doctor_send_content);
		assertTrue(sendButton.isShown());
		sendButton.performClick();
		waitForCount(1);
		// A successful send clears the input box.
		assertEquals("", box.getText().toString());
		assertEquals("text", message(0).type);
		assertTrue(screenText(chat).contains("宝宝发烧38度5"));

		// the doctor answers; the new-message notice reloads the list
		call("autoMessage", params());
		ToolsUtil.notifyAskMsg(app());
		waitForCount(2);
		settle(200);
		assertTrue(screenText(chat).contains("王静医生会及时关注"));
		// This text appears only for a past consultation, as
		// pastConsultationIsReadOnlyAndOffersEvaluation checks.
		assertFalse(screenText(chat).contains("评价"));
		View answer = row(1);
		answer.findViewById(R.id.online_service_talk_iv).performClick();
		Intent detail = nextStarted();
		assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail opens for d1, the doctor that loginMember bought.
		assertEquals("d1", detail.getStringExtra("doctorId"));

		// cached per user: a new chat shows the conversation before its reload answers
		chat = Robolectric.buildActivity(AskDoctorChatActivity.class, intent).create().get();
		assertEquals(2, count());
	}

	@Test
	public void olderMessagesArePulledByMinId() throws Exception {
		loginMember();
		for (int i = 1; i <= 23; i++) {
			send("第" + i + "条");
		}
		open(new Intent(app(), AskDoctorChatActivity.class));
		// Only the newest 20 of the 23 are loaded first, so the oldest one shown is number 23 - 20
		// + 1 = 4.
		waitForCount(20);
		assertEquals("第4条", message(0).content);
		((PullToRefreshListView) chat.findViewById(R.id.list_view)).doPullRefreshing();
		// Pulling down loads the 3 earlier messages, giving all 23 in order from oldest to newest.
		waitForCount(23);
		assertEquals("第1条", message(0).content);
		assertEquals("第23条", message(22).content);
	}

	@Test
	public void imagesFromGalleryAndCameraAreSentAndOneOpensFullScreen() throws Exception {
		openChat();
		chat.findViewById(R.id.btn_asc_doctor_add_content).performClick();
		View picture = chat.findViewById(R.id.btn_ask_doctor_add_picture);
		assertTrue(picture.isShown());
		picture.performClick();
		// This sheet item starts the gallery pick; the camera item is used further down.
		clickSheetItem("去相册选择头像");
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(app().getCacheDir(), "picked.png");
		writePicture(picked);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitForCount(1);
		assertEquals("image", message(0).type);
		// Image messages hold the server's address with "/app" replaced by "/files/", followed by
		// the uploaded file's name.
		assertTrue(message(0).content, message(0).content.startsWith(server.getUrl().replace("/app", "/files/")));

		// The camera path asks the media store to scan its file, so a provider is registered under
		// the "media" authority first.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		picture.performClick();
		clickSheetItem("用相机更换头像");
		IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The file is written where the camera result is expected; the result carries no data, so
		// the chat reads this file.
		writePicture(new File(Environment.getExternalStorageDirectory(), "acer_doctor_temp.jpg"));
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitForCount(2);
		assertEquals("image", message(1).type);
		InputStream served = new URL(message(1).content).openStream();
		// 0xFF 0xD8 is the JPEG start-of-image marker, so what reached the server was JPEG-encoded
		// and not the PNG bytes written above.
		assertEquals(0xFF, served.read());
		assertEquals(0xD8, served.read());
		served.close();

		View image = row(1).findViewById(R.id.online_custom_talk_image_layout);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		Intent full = nextStarted();
		assertEquals(ImageTouchActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(message(1).content, full.getStringExtra("imgUrl"));
		ImageTouchActivity touch = Robolectric.buildActivity(ImageTouchActivity.class, full).setup().get();
		final ImageViewTouch view = (ImageViewTouch) touch.findViewById(R.id.iv_magazine_detail);
		// The full-screen view loads imgUrl from the server; a non-null drawable means that load
		// has finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() != null;
			}
		});
		View root = touch.findViewById(R.id.rootLayout);
		// Two taps 150 ms apart make a double tap, which should scale the image to 2.4.
		touch(root, MotionEvent.ACTION_DOWN, 0);
		touch(root, MotionEvent.ACTION_UP, 50);
		touch(root, MotionEvent.ACTION_DOWN, 150);
		touch(root, MotionEvent.ACTION_UP, 200);
		assertEquals(2.4f, view.getScale(), 0.01f);
		touch.findViewById(R.id.btn_return).performClick();
		assertTrue(touch.isFinishing());
	}

	@Test
	public void voiceHeldToRecordIsSentAndPlaysWithItsAnimation() throws Exception {
		// The recording is stored under the SD card path, so external storage is reported as
		// mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openChat();
		chat.findViewById(R.id.btn_asc_doctor_change_type).performClick();
		View speak = chat.findViewById(R.id.btn_asc_doctor_speak_press);
		assertTrue(speak.isShown());
		touch(speak, MotionEvent.ACTION_DOWN);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Holds the press for 1.7 s; the duration label below then reads 1 second.
		settle(1700);
		// the stand-in microphone: Robolectric's MediaRecorder writes no audio
		File[] voices = new File(StorageUtil.getSDPath() + "acer_doctor/voice/").listFiles();
		assertEquals(1, voices.length);
		FileOutputStream out = new FileOutputStream(voices[0]);
		// Eight bytes of an "ftyp" box header so that the file starts like an MP4-family container
		// before release sends it.
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		touch(speak, MotionEvent.ACTION_UP);
		waitForCount(1);
		assertEquals("voice", message(0).type);
		View row = row(0);
		assertEquals("1\"", ((TextView) row.findViewById(R.id.online_custom_talk_duration)).getText().toString());

		// ShadowMediaPlayer needs info for a data source before it will play; here it is 1000 ms
		// long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(message(0).content), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AnimationDrawable animation = (AnimationDrawable) row.findViewById(R.id.online_custom_talk_play_img).getBackground();
		row.findViewById(R.id.online_custom_talk_voice_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(animation.isRunning());
		// 1500 ms is past the 1000 ms length, so completion has run and stopped the animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(animation.isRunning());
	}

	@Test
	public void locationPickedOnTheMapIsSent() throws Exception {
		// LocationClient.setStandInLocation supplies the first fix that the map screen
		// reverse-geocodes below.
		LocationClient.setStandInLocation(new BDLocation(39.91853, 116.42312, 30f));
		openChat();
		chat.findViewById(R.id.btn_asc_doctor_add_content).performClick();
		chat.findViewById(R.id.btn_ask_doctor_add_location).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// The chat starts the map screen with request code 4, and the result is delivered back
		// with that same request.
		assertEquals(4, pick.requestCode);
		BaiduMapSetActivity map = Robolectric.buildActivity(BaiduMapSetActivity.class, pick.intent).setup().get();
		settle(200);
		assertEquals("北京市东城区帅府园1号", ((TextView) map.findViewById(R.id.center_point_address)).getText().toString());

		map.findViewById(R.id.btn_search).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) find(search.getWindow().getDecorView(), EditText.class, null)).setText("儿童医院");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(200);
		AlertDialog places = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = places.getListView();
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("北京市西城区南礼士路56号", items.getAdapter().getItem(1));
		// Picks the second place; the coordinates checked below belong to it and not to the first
		// fix.
		items.performItemClick(null, 1, 1);
		map.findViewById(R.id.baidu_map_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		waitForCount(1);
		assertEquals("location", message(0).type);
		assertEquals("39.91224", message(0).location_X);
		assertEquals("116.35913", message(0).location_Y);
	}

	@Test
	public void addressSearchWithNoLocationYetStartsFromTheFallbackCentre() throws Exception {
		BaiduMapSetActivity map = Robolectric.buildActivity(BaiduMapSetActivity.class,
				new Intent(app(), BaiduMapSetActivity.class).putExtra("address", "医院")).setup().get();
		settle(200);
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("北京市朝阳区雅宝路2号", items.getAdapter().getItem(0));
	}

	@Test
	public void pastConsultationIsReadOnlyAndOffersEvaluation() throws Exception {
		loginMember();
		send("孩子咳嗽");
		call("autoMessage", params());
		ParamMap p = params();
		p.put("doctorId", "d2");
		// A consultation with another doctor starts a new conversation, so the next message goes
		// there and the first one becomes a past record.
		call("consult", p);
		send("新的问题");

		// opened from the consultation records, with the intent MessageListActivity builds
		MessageListActivity history = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		final ListView records = ((PullToRefreshListView) history.findViewById(R.id.message_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 3 includes the header row, so the list holds two records; position 2 is the past
				// one.
				return records.getAdapter().getCount() == 3;
			}
		});
		records.performItemClick(null, 2, 0);
		open(nextStarted());
		waitForCount(2);
		assertEquals("消息详情", ((TextView) chat.findViewById(R.id.top_title)).getText().toString());
		// A past consultation hides the input bar.
		assertFalse(chat.findViewById(R.id.bottom_layout).isShown());
		assertEquals("孩子咳嗽", message(0).content);
		assertTrue(screenText(chat).contains("评价"));
		View comment = row(1).findViewById(R.id.online_service_talk_comment);
		assertEquals(View.VISIBLE, comment.getVisibility());
		comment.performClick();
		Intent evaluate = nextStarted();
		assertEquals(DoctorCommentActivity.class.getName(), evaluate.getComponent().getClassName());
		// The evaluation screen gets the consultation as a parcelable MessageInfo; its times field
		// is checked.
		assertEquals(1, ((MessageInfo) evaluate.getParcelableExtra("messageInfo")).times);
	}

	@Test
	public void emptyTextShortRecordingAndNoLocationAreRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Null means no fix, so the map screen has no chosen point.
		LocationClient.setStandInLocation(null);
		openChat();
		chat.findViewById(R.id.btn_asc_doctor_send_content).performClick();
		assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());

		chat.findViewById(R.id.btn_asc_doctor_change_type).performClick();
		View speak = chat.findViewById(R.id.btn_asc_doctor_speak_press);
		touch(speak, MotionEvent.ACTION_DOWN);
		// Down and up at once give a recording that is too short: a toast, and the dialog is
		// closed.
		touch(speak, MotionEvent.ACTION_UP);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		chat.findViewById(R.id.btn_ask_doctor_add_location).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		BaiduMapSetActivity map = Robolectric.buildActivity(BaiduMapSetActivity.class, pick.intent).setup().get();
		settle(200);
		// Confirming with no point refuses and keeps the map open.
		map.findViewById(R.id.baidu_map_ok).performClick();
		assertEquals("还没有选择位置，请在地图上点击选择", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		// A result whose coordinates are 0 and 0 is refused by the chat with its own toast.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("Latitude", 0d).putExtra("Longitude", 0d));
		assertEquals("缺少位置坐标信息", ShadowToast.getTextOfLatestToast());
		settle(300);
		// After a further 300 ms, none of the three refused attempts has added a message.
		assertEquals(0, count());
	}
}
