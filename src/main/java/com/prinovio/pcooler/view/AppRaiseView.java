/*
 * Shows a background image, a second image revealed from the left and a cursor image that slides
 * right, animated after each layout. onLayout calls init, which reads the view size, builds the
 * draw rects, decodes the three bitmaps and starts a 700 ms linear Scroller from x 0 to 220dp.
 * Each computeScroll copies the scroller's x into StartCurX and moves rect1F, and onDraw clips the
 * second image to StartCurX plus 24dp. Halfway, at 350 ms, the cursor's left edge sits at 110dp
 * and the reveal ends at 134dp.
 */
package com.prinovio.pcooler.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.SysUtils;

public class AppRaiseView extends View {

	private Scroller mScroller;

	private Paint mPaint;

	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;

	private Rect startRect;
	private RectF rectF;
	private RectF rect1F;

	private int height;
	private int width;

	private int cusorwidth;
	private int cusorheight;

	private int startPyX;
	private int startXEnd;

	private int StartCurX;

	private boolean isFirst;

	public AppRaiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs on every layout, so each layout reloads the bitmaps and starts the slide over from x 0;
	 * it must run before the first draw because onDraw uses the bitmaps and rects it creates.
	 */
	private void init(Context context) {
		isFirst = true;
		width = this.getWidth();
		height = this.getHeight();

		cusorwidth = SysUtils.Dp2Px(context, 60);
		cusorheight = SysUtils.Dp2Px(context, 60);
		startPyX = SysUtils.Dp2Px(context, 24);
		startXEnd = SysUtils.Dp2Px(context, 220);

		rectF = new RectF(0, 0, width, height);
		// The cursor rect starts at the end position, bottom-aligned and 60dp square; the first
		// computeScroll moves it back to the scroller's x.
		rect1F = new RectF(startXEnd, height - cusorheight, startXEnd
				+ cusorwidth, height);

		startRect = new Rect(0, 0, 0, height);

		mPaint = new Paint();
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStyle(Paint.Style.FILL);

		bitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.iv_dialog_ar_bg);
		bitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.iv_dialog_ar_start);
		bitmap3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.iv_dialog_ar_cusor);

		if (isFirst) {
			mScroller = new Scroller(context, new LinearInterpolator());
			mScroller.startScroll(0, 0, startXEnd, 0, 700);
			invalidate();
		}

	}

	@Override
	public void computeScroll() {
		if (isFirst) {
			if (mScroller != null) {
				if (mScroller.computeScrollOffset()) {
					StartCurX = mScroller.getCurrX();
					rect1F.left = StartCurX;
					rect1F.right = StartCurX + cusorwidth;
					postInvalidate();
				}
			}
		}
		super.computeScroll();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap1, null, rectF, mPaint);

		if (isFirst) {
			canvas.save();
			canvas.clipRect(0, 0, StartCurX + startPyX, height);
			canvas.drawBitmap(bitmap2, null, rectF, mPaint);
			canvas.restore();
			canvas.drawBitmap(bitmap3, null, rect1F, mPaint);
		} else {
			canvas.drawBitmap(bitmap2, null, rectF, mPaint);
			canvas.drawBitmap(bitmap3, null, rect1F, mPaint);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		init(getContext());
	}

}
