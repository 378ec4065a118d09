/*
 * Callers make a page view per VaccineCourse with getSlideImageLayout and wrap each in a padded
 * LinearLayout with getLinearLayout. For the dots, setCircleImageLayout sizes the dot array first,
 * then getCircleImageLayout is called once per index and records each dot in mImageViews.
 */
package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meltavo.acerdoctor.R;
import cn.meltavo.acerdoctor.vo.VaccineCourse;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Builds one slideshow page per course (its picture, resId being the image URL) and the indicator
 * dots.
 */
public class SlideImageLayout {
	private ArrayList<Parcelable> itemList = new ArrayList<Parcelable>();
	protected Context mContext = null;
	private ImageView[] mImageViews = null;
	private int pageIndex = 0;

	public SlideImageLayout(Context context, ArrayList<Parcelable> itemList) {
		this.mContext = context;
		this.itemList = itemList;
	}

	/**
	 * The page carries its VaccineCourse as tag, so the shared listener can tell which was clicked.
	 */
	public View getSlideImageLayout(VaccineCourse item, View.OnClickListener itemOnclickListener) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A null or empty URL leaves the page blank. Otherwise xUtils binds the image into the
		// view, with GIFs allowed.
		if (item.resId != null && item.resId.length() != 0) {
			ImageOptions imageOptions = new ImageOptions.Builder()
					.setIgnoreGif(false)
					.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.build();
			x.image().bind(imageView, item.resId, imageOptions);
		}
		imageView.setTag(item);
		imageView.setOnClickListener(itemOnclickListener);
		return imageView;
	}

	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		// Width and height come from the caller, with weight 1. The 10 px side padding is raw
		// pixels, not dp.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, 1.0f);
		linearLayout.setPadding(10, 0, 10, 0);
		linearLayout.addView(view, layoutParams);
		return linearLayout;
	}

	public void setCircleImageLayout(int size) {
		// The array must be at least as long as every index later passed to getCircleImageLayout,
		// or storing the dot throws ArrayIndexOutOfBoundsException.
		mImageViews = new ImageView[size];
	}

	/**
	 * setCircleImageLayout must run first. Only dot 0 starts selected.
	 */
	public ImageView getCircleImageLayout(int index) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Kept so the dots can be reached by page index after creation.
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
