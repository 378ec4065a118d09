/*
 * Starts the app from the launcher intent that the manifest declares and follows both start paths:
 * a first launch through the guide pages into the tab screen, and a later launch that opens the
 * tabs by itself after a wait.
 */
package cn.meltavo.acerdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as it runs here (the README's start command): the launcher intent of the
 * manifest opens SplashActivity; a first launch walks the guide into the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppTestSupport {

	@SuppressWarnings("unchecked")
	private Activity launch() throws Exception {
		// The package manager resolves the launcher intent from the manifest; the first match is
		// built and set up as the started activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(cls, launcher).setup().get();
	}

	@Test
	public void firstLaunchWalksTheGuideIntoTheTabs() throws Exception {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		System.out.println("Screen: " + splash.getClass().getSimpleName() + " [guide] " + screenText(splash));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) splash.findViewById(R.id.image_slide_page);
		// At pager index 3 the enter button must be shown before it is clicked.
		pager.setCurrentItem(3);
		Button enter = (Button) splash.findViewById(R.id.btn_splash_next);
		assertTrue(enter.isShown());
		enter.performClick();
		Intent next = nextStarted();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The tab screen is built from the intent that the splash started, and its current tab
		// must be the doctor screen.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		settle(500);
		TabHost tabs = (TabHost) main.findViewById(R.id.tab_host);
		System.out.println("Screen: " + main.getClass().getSimpleName() + " tab " + tabs.getCurrentTabTag() + " "
				+ screenText(main));
		assertEquals(AskDoctorActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void laterLaunchOpensTheTabsAfterTheWait() throws Exception {
		// Marking the app as already run makes the splash skip the guide.
		cn.meltavo.wall.local.ShareDataLocal.getInstance(app()).setBooleanValue("KEY_IS_RUN_APP", true);
		Activity splash = launch();
		// Advancing the main looper by 1.6 s lets the splash's delayed start of the tabs run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
