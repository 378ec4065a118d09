/*
 * Shows a remote image full screen and lets the user pinch-zoom, pan and double-tap it. onCreate
 * reads the "imgUrl" extra and loads it through xUtils at screen size. The result is converted
 * into mBitmap and handed to the ImageViewTouch by setImage. A touch listener on the root layout
 * handles two-finger pinches itself and passes single-finger events to a GestureDetector, whose
 * listener pans and double-tap zooms. mImageView and mBitmap are shared by these paths and
 * released in onDestroy.
 */
package cn.meltavo.acerdoctor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.ImageViewTouch;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageTouchActivity extends BaseActivity {
	private ImageViewTouch mImageView;
	private View rootView;
	private GestureDetector mGestureDetector;
	
	private Bitmap mBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_touch);
		
		String imgUrl = this.getIntent().getStringExtra("imgUrl");
		
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (imgUrl != null){
			mImageView = (ImageViewTouch) findViewById(R.id.iv_magazine_detail);
			rootView = findViewById(R.id.rootLayout);
			setupOnTouchListeners(rootView);
			
			// The display width and height are passed to setSize as the target size for the load.
			int imgW = ToolsUtil.getMetrics(thisActivity).widthPixels;
			int imgH = ToolsUtil.getMetrics(thisActivity).heightPixels;
			
			ImageOptions imageOptions = new ImageOptions.Builder()  
			    .setIgnoreGif(false)
			    .setSize(imgW,imgH)  
			    .build();  
			
			x.image().loadDrawable(imgUrl, imageOptions, new Callback.CommonCallback<Drawable>() {  
			    @Override  
			    public void onSuccess(Drawable drawable) {
			    	// The load is asynchronous, so the activity may already be finishing when it
			    	// returns; skipping then avoids setting an image into a view that onDestroy is
			    	// clearing.
			    	if (drawable != null && !ImageTouchActivity.this.isFinishing()){
			    		mBitmap = ToolsUtil.drawableToBitmap(drawable);
			    		setImage();
			    	}
			    }

				@Override
				public void onCancelled(Callback.CancelledException cex) {}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {}

				@Override
				public void onFinished() {}
			});  
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		mBitmap = null;
		
		// the image view is only looked up when an image url was passed
		if (mImageView != null){
			mImageView.clear();
		}
		mImageView = null;
		
		super.onDestroy();
	}
	
	private void setupOnTouchListeners(View rootView) {
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		
		View.OnTouchListener oglistener = new View.OnTouchListener() {
			private float baseValue;
			private float originalScale;
			private float lastScale;
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				final int pointerCount = event.getPointerCount();
				// Each new gesture clears baseValue so the first two-finger move sets the
				// reference distance, and records the current scale that later pinch ratios
				// multiply.
				if (action == MotionEvent.ACTION_DOWN) {
					baseValue = 0;
					lastScale = 0;
					originalScale = mImageView.getScale();
				}
				
				if (action == MotionEvent.ACTION_MOVE) {
					if (pointerCount >= 2) {
						final float x = event.getX(0) - event.getX(1);
						final float y = event.getY(0) - event.getY(1);
						final float value = (float) Math.sqrt(x * x + y * y);
		
						// Example: a first move with fingers 200px apart sets baseValue to 200. A
						// later 240px gives scale 1.2, more than 0.1 away from lastScale 0, so the
						// view zooms to originalScale*1.2. A following 250px (1.25) is skipped as
						// under 0.1 from 1.2.
						if (baseValue == 0) {
							baseValue = value;
						} else {
							float scale = value / baseValue;
							if (Math.abs(lastScale - scale) > 0.1){
								lastScale = scale;
								// event.getX(1) + x equals event.getX(0), so the zoom centres on
								// the first pointer.
								mImageView.zoomTo(originalScale * scale, event.getX(1) + x, event.getY(1) + y);
							}
						}
						return true;
					}
				} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
					if (pointerCount >= 2) {
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float scale = mImageView.getScale();
						// snap back into the allowed zoom range after a pinch
						if (scale > mImageView.mMaxZoom) {
							mImageView.zoomTo(mImageView.mMaxZoom, event.getX(1) + x, event.getY(1) + y, 200);
						}else if (scale <= 0.5f){
							mImageView.zoomTo(0.5f, event.getX(1) + x, event.getY(1) + y, 200);
						}
					}
				}
				
				// Only single-finger events reach the gesture detector, so a pinch is never read
				// as a scroll or double tap. Returning true keeps the root view receiving the rest
				// of the gesture.
				if (pointerCount == 1){
					mGestureDetector.onTouchEvent(event);
				}
					
				return true;
			}
		};
		rootView.setOnTouchListener(oglistener);
	}
	
	/**
	 * Called only from onSuccess, after mBitmap has been set.
	 */
	void setImage(){
		mImageView.setImageBitmapResetBase(mBitmap, true);
		mImageView.setMaxZoomLimitEnable(false);
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			final ImageViewTouch imageView = mImageView;
			// Panning only happens when zoomed past 1.0. The distances are negated so the image
			// moves with the finger.
			if (imageView.getScale() > 1.0f) {
				imageView.postTranslateCenter(-distanceX, -distanceY);
			}
			return true;
	    }

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			final ImageViewTouch imageView = mImageView;
			float scale = imageView.getScale();
			
			// Above 2x a double tap resets to 1x; otherwise it zooms to 3x at the tapped point.
			if (scale > 2.0f) {
				mImageView.zoomTo(1.0f);
			} else {
				imageView.zoomToPoint(3.0f, e.getX(), e.getY());
			}
			mImageView.zoomOut();
			return true;
		}
		
	}
}
