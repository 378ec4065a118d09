package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.meltavo.acerdoctor.R;

/**
 * Builds the full-screen guide pages (splash_1 .. splash_4); the page frames and indicator dots are
 * the slideshow's.
 */
public class SplashSlideImageLayout extends SlideImageLayout {
	private static final int[] PAGE_RES = { R.drawable.splash_1, R.drawable.splash_2,
			R.drawable.splash_3, R.drawable.splash_4 };

	public SplashSlideImageLayout(Context context) {
		super(context, null);
	}

	public View getSlideImageLayout(int index, View.OnClickListener itemOnclickListener) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(PAGE_RES[index]);
		imageView.setOnClickListener(itemOnclickListener);
		return imageView;
	}
}
