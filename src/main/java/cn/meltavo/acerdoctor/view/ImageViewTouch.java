package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view with matrix zoom and pan. A base matrix fits the bitmap into the view; a
 * supplementary matrix holds the user's zoom and pan. The gestures themselves are handled by the
 * screen that shows it.
 */
public class ImageViewTouch extends ImageView {
	/** Largest zoom relative to the fitted size; set in setImageBitmapResetBase. */
	public float mMaxZoom = 1f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private Bitmap mBitmap;
	private boolean mMaxZoomLimitEnable = true;
	private Runnable mOnLayoutRunnable;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		} else if (changed && mBitmap != null) {
			getProperBaseMatrix(mBitmap, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Sets the bitmap and fits it to the view; resetSupp also drops the user's zoom and pan. Before
	 * the first layout the work waits for onLayout.
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (bitmap != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
			float fw = (float) bitmap.getWidth() / getWidth();
			float fh = (float) bitmap.getHeight() / getHeight();
			mMaxZoom = Math.max(1f, Math.max(fw, fh) * 4);
		} else {
			mBaseMatrix.reset();
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	public void setMaxZoomLimitEnable(boolean enable) {
		mMaxZoomLimitEnable = enable;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		if (mMaxZoomLimitEnable && scale > mMaxZoom) {
			scale = mMaxZoom;
		}
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center();
	}

	/**
	 * Animated zoom: steps toward the target scale over durationMs.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float incrementPerMs = (scale - getScale()) / durationMs;
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			public void run() {
				long now = SystemClock.uptimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				zoomTo(oldScale + (incrementPerMs * currentMs), centerX, centerY);
				if (currentMs < durationMs) {
					postDelayed(this, 16);
				}
			}
		});
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Zooms to scale and pans so that the point (x, y) moves to the view centre.
	 */
	public void zoomToPoint(float scale, float x, float y) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mSuppMatrix.postTranslate(cx - x, cy - y);
		zoomTo(scale, cx, cy);
	}

	/**
	 * One step out around the centre, never below the fitted size.
	 */
	public void zoomOut() {
		float target = Math.max(1f, getScale() / 1.25f);
		zoomTo(target);
	}

	public void postTranslateCenter(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
		center();
	}

	public void clear() {
		mOnLayoutRunnable = null;
		mBitmap = null;
		super.setImageBitmap(null);
		mBaseMatrix.reset();
		mSuppMatrix.reset();
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	/**
	 * Keeps an image smaller than the view centred and stops a larger one leaving gaps at its
	 * edges.
	 */
	private void center() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0;
		float deltaY = 0;
		int viewHeight = getHeight();
		int viewWidth = getWidth();
		if (height < viewHeight) {
			deltaY = (viewHeight - height) / 2f - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (width < viewWidth) {
			deltaX = (viewWidth - width) / 2f - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}
}
