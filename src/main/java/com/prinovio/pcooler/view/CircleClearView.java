/*
 * Plays a scanning animation: a sweep image turns twice around the view center over 3 seconds
 * above two faint discs, then the view switches to a finished image. The first init starts a
 * ValueAnimator whose interpolator, as a side effect, sets angles to 720 times the elapsed
 * fraction and posts a redraw. drawScaner rotates by angles, and once angles reaches 720 it calls
 * the listener once and sets isFinish, which onDraw then uses to show only the finished image.
 */
package com.prinovio.pcooler.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.prinovio.pcooler.R;

public class CircleClearView extends View {

	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;

	private RectF rec1;
	private RectF rec2;
	private RectF rec3;

	private Paint paint;

	private float width;
	private float height;
	private float c1width;
	private float c1height;
	private float c2width;
	private float c2height;

	private float angles;
	private float Aangles = 720f;
	private long duration = 3000;
	private ValueAnimator valueAnimator;

	private boolean isFinish = false;
	private OnScanerListener ol;

	public CircleClearView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Sizes must be read before init builds rects from them. Only the first layout starts the
		// animation.
		initLayout();
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isFinish) {
			drawTwoCire(canvas);
			drawScaner(canvas);
			canvas.drawBitmap(bitmap1, null, rec3, paint);
		} else {
			canvas.drawBitmap(bitmap3, null, rec1, paint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void drawTwoCire(Canvas canvas) {
		// Alpha 32 gives translucent discs; resetting to 255 matters because the same paint draws
		// the bitmaps next.
		paint.setAlpha(32);
		canvas.drawArc(rec1, 0f, 360f, true, paint);
		canvas.drawArc(rec2, 0f, 360f, true, paint);
		paint.setAlpha(255);
	}

	private void drawScaner(Canvas canvas) {

		// isFinish only flips when a listener is set; without one the scan keeps being drawn at
		// its last angle.
		if (angles >= Aangles) {
			if (ol != null) {
				if (!isFinish) {
					ol.ScanFinishi();
					isFinish = true;
				}
			}
		}
		canvas.save();
		canvas.rotate(angles, (width / 2), (height / 2));
		canvas.drawBitmap(bitmap2, null, rec1, paint);
		canvas.restore();

	}

	private void init() {

		paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(32);

		bitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.iv_clearview_bg);
		bitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.iv_clear_cire);
		bitmap3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.iv_clear_show);

		rec1 = new RectF(0, 0, width, height);

		// Centers a box 0.888 of the view size: for a 300-pixel view it spans 16.8 to 283.2.
		rec2 = new RectF((width - c1width) / 2, (height - c1height) / 2,
				(width - c1width) / 2 + c1width, (height - c1height) / 2
						+ c1height);

		rec3 = new RectF((width - c2width) / 2, (height - c2height) / 2,
				(width - c2width) / 2 + c2width, (height - c2height) / 2
						+ c2height);

		// Rects are rebuilt on every layout, but the animator is created and started only once.
		if (valueAnimator != null) {
			return;
		}
		valueAnimator = ValueAnimator.ofFloat(0f, Aangles);
		valueAnimator.setInterpolator(new LinearInterpolator() {

			@Override
			public float getInterpolation(float input) {
				// At the final frame input is 1, so angles is exactly 720 and the finish check in
				// drawScaner passes; halfway, at 1500 ms, it is 360.
				angles = input * 720f;
				postInvalidate();
				return super.getInterpolation(input);
			}

		});

		valueAnimator.setDuration(duration);
		valueAnimator.start();

	}

	private void initLayout() {

		width = this.getWidth();
		height = this.getHeight();

		c1width = width * 0.888f;
		c1height = height * 0.888f;

		c2width = width * 0.777f;
		c2height = height * 0.777f;

	}

	public void setOnScanerListener(OnScanerListener ol) {
		// Only the first listener set is kept; later calls are ignored.
		if (this.ol == null) {
			this.ol = ol;
		}

	}

	public interface OnScanerListener {
		void ScanFinishi();
	}

}
