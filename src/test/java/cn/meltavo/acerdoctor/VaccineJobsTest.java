/*
 * Robolectric tests that walk the vaccine screens end to end. Every test first logs in a new user,
 * then reaches VaccineImmuneActivity, either from the main tab or by opening it directly with
 * openTab(). It picks a page of the tab pager with page(), waits for that page's data text to
 * appear, and only then asserts or taps through to the next screen. rows() turns a page's
 * pull-to-refresh list into a count of data rows.
 */
package cn.meltavo.acerdoctor;

import static cn.meltavo.acerdoctor.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pulltorefresh.PullToRefreshListView;

/** My schedule, the classroom, the vaccine library, a vaccine's detail and the sites. */
@RunWith(RobolectricTestRunner.class)
public class VaccineJobsTest extends AppTestSupport {

	/** The view of the fragment the tab strip's pager shows at this position. */
	private static View page(VaccineImmuneActivity a, int position) {
		// The tag is the one the support library's FragmentPagerAdapter gives its page fragments,
		// built from the pager id and the position. A page the pager has not created yet gives a
		// null fragment, and getView() then throws a NullPointerException.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.agent_pager + ":" + position).getView();
	}

	private static int rows(View page) {
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.vaccine_immune_list)).getRefreshableView();
		// The ListView's adapter counts header views too, so they are subtracted: one header and a
		// count of 7 give 6 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static VaccineImmuneActivity openTab(String tab) throws Exception {
		loginNewUser();
		VaccineImmuneActivity a = open(VaccineImmuneActivity.class, new Intent());
		tap(a, tab);
		return a;
	}

	@Test
	public void mineTabOpensMyScheduleAndAVaccinesDetail() throws Exception {
		loginNewUser();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_item_mine).performClick();
		// MainTabActivity hosts the tab content as a child activity through its
		// LocalActivityManager, so the mine layout is found in the current child activity, not in
		// the main window.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mine_vaccine_notify_layout).performClick();
		VaccineImmuneActivity vaccines = next(VaccineImmuneActivity.class);
		View mine = page(vaccines, 0);
		waitText(mine, "出生当天");
		assertNotNull(find(mine, "宝妈"));
		assertNotNull(find(mine, "距离下一针 疫苗 还有30天"));
		tap(mine, "乙肝疫苗 第1剂");
		VaccineDetailActivity detail = next(VaccineDetailActivity.class);
		waitText(detail, "乙型肝炎疫苗");
		assertTrue(screenText(detail).contains("乙型肝炎疫苗 | 一类 | 乙型肝炎 | 预防乙型病毒性肝炎。"));
	}

	@Test
	public void classroomOpensItsArticles() throws Exception {
		VaccineImmuneActivity vaccines = openTab("疫苗课堂");
		View page = page(vaccines, 1);
		waitText(page, "接种后发热怎么办");
		tap(page, "接种后发热怎么办");
		Intent web = nextStarted();
		assertEquals(WebTurnViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("详情", web.getStringExtra("title"));
		// A Scanner with the \A delimiter returns the whole stream as one token, so this fetches
		// the full page behind the url, which must be reachable from the test.
		String html = new Scanner(new URL(web.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("<h3>接种后发热怎么办</h3>"));
		ViewPager slides = (ViewPager) page.findViewById(R.id.image_slide_page);
		slides.getChildAt(0).performClick();
		assertTrue(nextStarted().getStringExtra("url").endsWith("/c3"));
	}

	@Test
	public void librarySearchNarrowsTheListAndOpensAVaccine() throws Exception {
		VaccineImmuneActivity vaccines = openTab("疫苗库");
		final View page = page(vaccines, 2);
		waitText(page, "卡介苗");
		assertEquals(6, rows(page));
		assertNull(find(page, "搜索"));
		type(vaccines, R.id.vaccine_immune_ku_content, "乙肝");
		tap(page, "搜索");
		// The filtered list arrives later, so the test polls until exactly one row is left instead
		// of asserting right after the tap; page is final because the anonymous Callable reads it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page) == 1;
			}
		});
		assertNull(find(page, "卡介苗"));
		tap(page, "乙型肝炎疫苗");
		assertEquals("乙型肝炎疫苗", nextStarted().getStringExtra("vaccineName"));
		tap(page, "删除");
		waitText(page, "卡介苗");
		assertEquals(6, rows(page));
	}

	@Test
	public void sitesDrillDownHandsEachScreenTheTappedItem() throws Exception {
		VaccineImmuneActivity vaccines = openTab("接种点");
		View page = page(vaccines, 3);
		waitText(page, "浙江省");
		tap(page, "广东省");
		VaccineImmunePointCityActivity cities = next(VaccineImmunePointCityActivity.class);
		// There is no wait before this check, so the city list must be on screen as soon as the
		// city activity opens, with the tapped province ahead of its cities.
		assertTrue(screenText(cities).contains("广东省 | 广州市 | 深圳市 | "));
		assertNull(find(cities, "杭州市"));
		tap(cities, "广州市");
		VaccineImmunePointAreaActivity areas = next(VaccineImmunePointAreaActivity.class);
		waitText(areas, "越秀区");
		assertTrue(screenText(areas).contains("广州市 | 天河区 | 越秀区 | "));
		assertNull(find(areas, "福田区"));
		tap(areas, "越秀区");
		VaccineImmunePointSiteActivity sites = next(VaccineImmunePointSiteActivity.class);
		assertTrue(screenText(sites).endsWith("越秀区 | 越秀区妇幼保健院接种门诊 | "));
		tap(sites, "越秀区妇幼保健院接种门诊");
		VaccineImmunePointDetailActivity site = next(VaccineImmunePointDetailActivity.class);
		assertTrue(screenText(site).contains("越秀区妇幼保健院接种门诊 | 中山路50号"));
	}
}
