package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meltavo.acerdoctor.R;

/**
 * Builds the full-screen guide pages (splash_1 .. splash_4) and their indicator dots.
 */
public class SplashSlideImageLayout {
	private static final int[] PAGE_RES = { R.drawable.splash_1, R.drawable.splash_2,
			R.drawable.splash_3, R.drawable.splash_4 };
	private Context mContext = null;
	private ImageView[] mImageViews = null;
	private int pageIndex = 0;

	public SplashSlideImageLayout(Context context) {
		this.mContext = context;
	}

	public View getSlideImageLayout(int index, View.OnClickListener itemOnclickListener) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(PAGE_RES[index % PAGE_RES.length]);
		imageView.setOnClickListener(itemOnclickListener);
		return imageView;
	}

	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linerLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(width, height, 1.0f);
		linerLayout.setPadding(10, 0, 10, 0);
		linerLayout.addView(view, linerLayoutParames);
		return linerLayout;
	}

	public void setCircleImageLayout(int size) {
		mImageViews = new ImageView[size];
	}

	/**
	 * setCircleImageLayout must run first. Only dot 0 starts selected.
	 */
	public ImageView getCircleImageLayout(int index) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageViews[index] = imageView;
		if (index == 0) {
			imageView.setBackgroundResource(R.drawable.dot_selected);
		} else {
			imageView.setBackgroundResource(R.drawable.dot_none);
		}
		return imageView;
	}

	public void setPageIndex(int index) {
		pageIndex = index;
	}
}
