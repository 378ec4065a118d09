/*
 * Hosts four vaccine tabs in a ViewPager with a PagerSlidingTabStrip above it. initView installs
 * CustomerPagerAdapter on the pager, binds the strip to the pager, and then styles the strip in
 * setTabsValue using dp and sp sizes converted through the display metrics. The adapter keeps each
 * tab's fragment in a field of this activity and creates it on the first request for its position.
 * Back presses go to a parent activity when there is one.
 */
package cn.meltavo.acerdoctor;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseFragmentActivity;
import cn.meltavo.acerdoctor.view.PagerSlidingTabStrip;

public class VaccineImmuneActivity extends BaseFragmentActivity implements View.OnClickListener {

	public TextView topTitle;
	public Button btnReturn,btnNext;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private VaccineImmuneMineFragment mineTab;
	private VaccineImmuneClassFragment classTab;
	private VaccineImmuneKuFragment kuTab;
	private VaccineImmunePointFragment pointTab;

	public String dataPath;
	private SQLiteDatabase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaccine_immune_management);
		initView();
	}

	private void initView(){
		topTitle=(TextView)findViewById(R.id.top_title);
		btnReturn=(Button)findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("疫苗免疫");
		
		// Must be set before setTabsValue, which converts its dp and sp sizes into pixels with
		// these metrics.
		dm = getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.agent_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.agent_tabs);
		// The adapter goes on before setViewPager, which binds the strip to this pager so its tabs
		// follow the pager's pages.
		pager.setAdapter(new CustomerPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);

		// Styling runs after the strip is bound to the pager.
		setTabsValue();
	}
	
	/**
	 * 对PagerSlidingTabStrip的各项属性进行赋值。
	 */
	private void setTabsValue() {
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#45c01a"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#45c01a"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}
	
	/**
	 * Title order matches getItem positions: 0 my vaccines, 1 vaccine class, 2 vaccine library, 3
	 * vaccination points.
	 */
	public class CustomerPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Its length gives getCount its value of 4, and getPageTitle indexes it directly.
		 */
		private final String[] titles = { "我的疫苗", "疫苗课堂", "疫苗库", "接种点" };

		public CustomerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null only for positions outside 0 to 3, which getCount never reports.
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Each fragment is cached in a field, so repeated requests for a position return
				// the same instance.
				if(mineTab==null)
					mineTab = new VaccineImmuneMineFragment();
				fragment = mineTab;
				break;
			case 1:
				if(classTab==null)
					classTab = new VaccineImmuneClassFragment();
				fragment = classTab;
				break;
			case 2:
				if(kuTab==null)
					kuTab = new VaccineImmuneKuFragment();
				fragment = kuTab;
				break;
			case 3:
				if(pointTab==null)
					pointTab = new VaccineImmunePointFragment();
				fragment = pointTab;
				break;
			default:
				break;
			}
			return fragment;
		}
	}
	
	@Override
	public void onBackPressed() {
		// When embedded in a parent activity, back is forwarded to the parent instead of finishing
		// this one.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}
}
