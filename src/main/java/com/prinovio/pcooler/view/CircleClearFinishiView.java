/*
 * Draws a white ring with a 3dp stroke and an icon inside it, sized from the view after each
 * layout. onLayout reads the size and the 6dp inset, then init builds both rects, decodes the
 * bitmap and requests a redraw.
 */
package com.prinovio.pcooler.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.SysUtils;

public class CircleClearFinishiView extends View {

	private Paint mPaint;
	private Bitmap mBitmap;
	private RectF mRect;
	private RectF mRect1;
	private float lineD;
	private float mwidth, mheight;

	public CircleClearFinishiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {

		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qingli);

		// Insetting by 6dp keeps the 3dp stroke, centered on the rect edge, inside the view.
		mRect = new RectF(lineD, lineD, mwidth - lineD, mheight - lineD);
		// The icon fills the middle half, using the width for both axes: a 200-pixel-wide view
		// places it from 50 to 150.
		mRect1 = new RectF(mwidth / 4f, mwidth / 4f, (mwidth / 4f * 3f),
				(mwidth / 4f * 3f));

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xffffffff);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(SysUtils.Dp2Px(getContext(), 3));

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		canvas.drawBitmap(mBitmap, null, mRect1, null);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mwidth = this.getWidth();
		mheight = this.getHeight();
		lineD = SysUtils.Dp2Px(getContext(), 6);

		init();

	}

}
