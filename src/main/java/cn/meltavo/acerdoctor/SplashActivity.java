/*
 * Shows a four-page first-run guide, or on later launches waits 1.5 seconds and opens
 * MainTabActivity. onCreate reads the stored KEY_IS_RUN_APP flag and picks the path. On the guide
 * path, initView builds every page view and indicator dot up front through SplashSlideImageLayout.
 * SlideImageAdapter hands those same views to the ViewPager, and ImagePageChangeListener moves the
 * highlighted dot and shows the next button on the last page. Tapping that button stores the flag
 * as true and opens the home screen, so the guide keeps appearing until it is tapped.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.view.SplashSlideImageLayout;
import cn.meltavo.wall.local.ShareDataLocal;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Number of guide pages; initView sizes both the page list and the dot array from it.
	 */
	private static int IMG_COUNT = 4;
	private Button nextBtn;
	// 引导页切换界面的相关属性
	private ArrayList<View> mImagePageViewList = null;
	private ViewPager mViewPager = null;
	private ViewGroup mImageCircleView = null;
	private ImageView[] mImageCircleViews = null;
	private SplashSlideImageLayout mSlideLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		//测试正式服务器切换
		ShareDataLocal sd = ShareDataLocal.getInstance(this);
		sd.setDefaultOfficialServer("http://open.server.example/app");
		sd.setDefaultTestServer("http://open.server.example/app");
		sd.changeServer(false);
		
		// The flag is only written true in onClick, when the next button is tapped, so a user who
		// leaves mid-guide sees it again on the next launch.
		boolean isRunApp = sd.getBooleanValue("KEY_IS_RUN_APP");
		if (isRunApp) {
			// 1500 ms delay, then MainTabActivity opens and this activity finishes.
			go2Home(1500);
		} else {
			initView();
		}
	}

	private void initView() {
		nextBtn = (Button) findViewById(R.id.btn_splash_next);
		nextBtn.setOnClickListener(this);
		mImagePageViewList = new ArrayList<View>();
		// 初始化页面切换ViewPager
		if (mViewPager != null) {
			mViewPager = null;
		}
		mViewPager = (ViewPager) findViewById(R.id.image_slide_page);
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		int length = IMG_COUNT;

		// 初始化页切换控制点
		if (mImageCircleViews != null) {
			mImageCircleViews = null;
		}

		mImageCircleViews = new ImageView[length];

		if (mImageCircleView != null) {
			mImageCircleView = null;
		}

		mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
		// Clears the row before the loop adds one wrapped dot per page, so the row holds exactly
		// IMG_COUNT dots.
		mImageCircleView.removeAllViews();
		// 初始化滑动图片界面管理类
		if (mSlideLayout != null) {
			mSlideLayout = null;
		}
		mSlideLayout = new SplashSlideImageLayout(this);
		// Called before the loop, which asks the same layout object for each page view and dot by
		// index.
		mSlideLayout.setCircleImageLayout(length);

		for (int i = 0; i < length; i++) {
			mImagePageViewList.add(mSlideLayout.getSlideImageLayout(i,
					new ImageOnClickListener()));
			mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideLayout.getLinearLayout(
					mImageCircleViews[i], 10, 10));
		}

		// 如果只有一个图片则不显示图标
		if (length <= 1) {
			mImageCircleView.setVisibility(View.GONE);
		} else {
			mImageCircleView.setVisibility(View.VISIBLE);
		}
		// The adapter is set after the list is filled because getCount reads the list size.
		mViewPager.setAdapter(new SlideImageAdapter());
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}

	private class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View currentView) {

		}
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {

			mSlideLayout.setPageIndex(index);

			// Index 3 is the last of the four pages, so the button appears only there; swiping
			// back hides it again, and INVISIBLE keeps its space in the layout.
			if (index == 3) {
				nextBtn.setVisibility(View.VISIBLE);
			} else {
				nextBtn.setVisibility(View.INVISIBLE);
			}

			// The selected index gets dot_selected and every other dot gets dot_none; for example,
			// index 2 lights dot 2 and clears dots 0, 1 and 3.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index]
						.setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					mImageCircleViews[i]
							.setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	/**
	 * Never creates views; it only attaches and detaches the prebuilt views in mImagePageViewList.
	 */
	private class SlideImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImagePageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check holds because instantiateItem returns the page view itself as the key
			// object.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the same list view that instantiateItem added, so it can be attached again when
		 * the page scrolls back into range.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mImagePageViewList.get(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mImagePageViewList.get(position));
			return mImagePageViewList.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, because the pages are rebuilt from IMG_COUNT in initView.
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public void finishUpdate(View view) {
		}
	}
	
	private void go2Home(long delayTime) {
		// The Handler is created on the thread running onCreate, so go2Home runs on the UI thread
		// after the delay.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				go2Home();
			}
		}, delayTime);
	}
	
	private void go2Home() {
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back in the main screen
		// does not return here.
		finish();
	}

	/**
	 * The empty body swallows the back key, so neither the delay nor the guide can be left with
	 * back.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_splash_next:
			//进入主界面
			ShareDataLocal.getInstance(this).setBooleanValue("KEY_IS_RUN_APP", true);
			go2Home();
			break;
		}
		
	}

}
