/*
 * Builds the views for a paged doctor picker. getSlideImageLayout turns one page of DoctorInfo
 * items into a row of inflated item views, marks the doctor held in selectDoctor, and loads each
 * head image asynchronously. getLinearLayout wraps a view in a padded container.
 * setCircleImageLayout sizes the array that getCircleImageLayout fills with indicator dots, so it
 * has to be called first.
 */
package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.acerdoctor.R;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.DoctorInfo;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AskDoctorSlideImageLayout {
	private  ArrayList<ArrayList<Parcelable>> pageList =  new ArrayList<ArrayList<Parcelable>>(); 
	private Context mContext = null;
	private ImageView [] mImageViews = null;
	private ImageView mImageView = null;
	private int pageIndex = 0;
	/**
	 * Must be set before getSlideImageLayout builds a page for the select mark to appear on it.
	 */
	private DoctorInfo selectDoctor;
	
	public AskDoctorSlideImageLayout(Context context,ArrayList<ArrayList<Parcelable>> pageList) {
		this.mContext = context;
		this.pageList = pageList;
	}
	
	public DoctorInfo getSelectDoctor() {
		return selectDoctor;
	}

	public void setSelectDoctor(DoctorInfo selectDoctor) {
		this.selectDoctor = selectDoctor;
	}

	/**
	 * Every element of itemList is cast to DoctorInfo, so the list must hold nothing else; an
	 * empty list yields an empty container.
	 */
	public View getSlideImageLayout(ArrayList<Parcelable> itemList,View.OnClickListener itemOnclickListener) {
		LinearLayout imageLinerLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParames =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f); 
		for (int i = 0; i < itemList.size(); i++) {
			DoctorInfo item = (DoctorInfo)itemList.get(i);
			View view = LayoutInflater.from(mContext).inflate(R.layout.ask_doctor_item, null);
			final CircleImageView logo = (CircleImageView) view.findViewById(R.id.doctor_logo);
			TextView name =  (TextView) view.findViewById(R.id.doctor_name);
			TextView level =  (TextView) view.findViewById(R.id.doctor_level_info);
			ImageView isSelectIv = (ImageView) view.findViewById(R.id.doctor_is_select);
			// Selection is decided by id equality, not identity, so a different DoctorInfo
			// instance with the same id is still marked.
			if(selectDoctor != null && selectDoctor.id.equals(item.id)){
				isSelectIv.setVisibility(View.VISIBLE);

			}else{
				isSelectIv.setVisibility(View.GONE);

			}
			
			// Items with a null or empty id act as placeholders. Their contents are hidden and
			// they get no tag or listener, but they are still added to the row and take up a slot.
			if(item.id == null || item.id.length() == 0){
				logo.setVisibility(View.GONE);
				name.setVisibility(View.GONE);
				level.setVisibility(View.GONE);
			}else{
				if(item.headImgUri != null && item.headImgUri.length() != 0){
					// The decoding size is the value ToolsUtil.dip2px returns for 120, used for
					// both width and height.
					int size = ToolsUtil.dip2px(mContext, 120);
					ImageOptions imageOptions = new ImageOptions.Builder()
					.setIgnoreGif(false)
					.setSize(size, size)
					.build();
					// The image arrives later through the callback, which is why logo is final.
					// Only a non-null drawable replaces the image; an error or cancellation leaves
					// the inflated default in place.
					x.image().loadDrawable(item.headImgUri, imageOptions, new Callback.CommonCallback<Drawable>() {
						@Override
						public void onSuccess(Drawable drawable) {
							if(drawable != null)
								logo.setImageDrawable(drawable);
						}
						
						@Override
						public void onFinished() {
						}
						
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}
						
						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}
					});

				}			
				name.setText(item.name);
				level.setText(item.title);
				
				// The tag carries the DoctorInfo so that the one shared click listener can tell
				// which item was tapped.
				view.setTag(item);
				view.setOnClickListener(itemOnclickListener);
			}
			
			imageLinerLayout.addView(view, layoutParames);		
		}
	
		return imageLinerLayout;
	}

	public View getLinearLayout(View view,int width,int height){
		LinearLayout linerLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams linerLayoutParames =  new LinearLayout.LayoutParams(width, height, 1.0f); 
		// Padding is in pixels: 10 on the left and right, none above or below.
		linerLayout.setPadding(10, 0, 10, 0); 
		linerLayout.addView(view, linerLayoutParames);
		return linerLayout;
	}
	
	public void setCircleImageLayout(int size){
		mImageViews = new ImageView[size];
	}
	
	/**
	 * The array from setCircleImageLayout must be longer than index. Index 0 starts with the
	 * selected dot and every other index with the empty one. mImageView ends up holding the last
	 * dot created.
	 */
	public ImageView getCircleImageLayout(int index){
		mImageView = new ImageView(mContext);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageViews[index] = mImageView;
		if (index == 0) {
			mImageViews[index].setBackgroundResource(R.drawable.dot_selected_1);
		} else {
			mImageViews[index].setBackgroundResource(R.drawable.dot_none_1);
		}
		
		return mImageViews[index];
	}
	public void setPageIndex(int index) {
		pageIndex = index;
	}
}
