/*
 * Draws the drawable as a circle fitted to the padded content box. Each onDraw turns the drawable
 * into a bitmap and scales it with a shader matrix so it covers the circle's square, then paints a
 * filled circle with it. The border is stroked on top afterwards. super.onDraw is never called, so
 * ImageView's own drawing does not appear.
 */
package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.meltavo.acerdoctor.R;
import cn.meltavo.acerdoctor.util.ToolsUtil;

/**
 * Round avatar: the image cropped to a centred circle, with an optional ring of border_width in
 * border_color.
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	private int mBorderColor;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or when padding takes the whole size, there is nothing to draw.
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// The shorter side decides, so a 200×100 box gets a circle of radius 50 centred in it.
		float radius = Math.min(w, h) / 2f;
		Bitmap bitmap = ToolsUtil.drawableToBitmap(getDrawable());
		if (bitmap != null) {
			// Centre-crop the bitmap over the circle's square.
			float side = radius * 2;
			// The larger factor makes the bitmap cover the whole square. For example, a 100×50
			// bitmap in a 100px square scales by 2 to 200×100, and the translate centres it,
			// cutting 50px from each side.
			float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
			mShaderMatrix.reset();
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			// Shrinking by the border width stops the image where the ring's inner edge begins.
			canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so radius 50 and width 4 put the path at 48 and the
			// ring from 46 to 50.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
