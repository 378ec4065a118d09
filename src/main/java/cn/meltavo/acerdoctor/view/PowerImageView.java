package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.meltavo.acerdoctor.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image view that plays the GIF given as its android:src. With auto_play it loops by itself,
 * otherwise it shows the first frame until clicked. A source that is not a GIF is drawn as a plain
 * ImageView.
 */
public class PowerImageView extends ImageView {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private Movie mMovie;
	private boolean mPlaying = false;
	private long mMovieStart = 0;

	public PowerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
		mPlaying = a.getBoolean(R.styleable.PowerImageView_auto_play, false);
		a.recycle();
		int resId = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
		if (resId != 0) {
			mMovie = decodeMovie(resId);
		}
		if (mMovie != null) {
			// Movie does not draw on a hardware canvas.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Only a .gif resource is decoded; anything else gives null.
	 */
	private Movie decodeMovie(int resId) {
		TypedValue value = new TypedValue();
		getResources().getValue(resId, value, true);
		if (value.string == null || !value.string.toString().toLowerCase().endsWith(".gif")) {
			return null;
		}
		InputStream is = getResources().openRawResource(resId);
		try {
			Movie movie = Movie.decodeStream(is);
			// onDraw loops over the duration, so a GIF without one is left to ImageView
			if (movie == null || movie.width() <= 0 || movie.height() <= 0 || movie.duration() <= 0) {
				return null;
			}
			return movie;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Starts a paused GIF; the listener set by the app is still called through super.
	 */
	@Override
	public boolean performClick() {
		if (mMovie != null && !mPlaying) {
			mPlaying = true;
			mMovieStart = 0;
			invalidate();
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		int time = 0;
		if (mPlaying) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			time = (int) ((now - mMovieStart) % mMovie.duration());
		}
		mMovie.setTime(time);
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// A hidden view stops asking for frames.
		if (mPlaying && getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE && mPlaying) {
			invalidate();
		}
	}
}
