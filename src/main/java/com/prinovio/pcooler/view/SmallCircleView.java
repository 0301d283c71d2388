/*
 * Draws a faint white disc filling the view, an opaque white circle centred on it, and a bitmap
 * scaled into the middle. The constructors set nothing up; onLayout stores the size, builds the
 * paint, rectangles and bitmap, and asks for a redraw, so drawing relies on layout having run.
 */
package com.prinovio.pcooler.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prinovio.pcooler.R;

public class SmallCircleView extends View
{
	private Paint mpaint;
	private int width, height;
	private RectF mRect, mRect1;
	private Bitmap mBitmap;

	public SmallCircleView(Context context)
	{
		super(context);
	}

	public SmallCircleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void drawOutcir(Canvas canvas)
	{
		// Alpha 16 of 255 makes the full-size oval faint; with the fill style the 360° sweep
		// covers the whole oval, and alpha goes back to 255 for the circle.
		mpaint.setAlpha(16);
		canvas.drawArc(mRect, 0, 360, false, mpaint);
		mpaint.setAlpha(255);
		// The radius and bitmap box scale with the width: a 100 px square view gives a radius of
		// 40 and a bitmap spanning 30 to 70.
		canvas.drawCircle(width / 2, height / 2, width * 0.4f, mpaint);
		canvas.drawBitmap(mBitmap, null, mRect1, mpaint);

	}

	private void init()
	{
		mpaint = new Paint();
		mpaint.setAntiAlias(true);
		mpaint.setColor(Color.WHITE);
		mpaint.setStyle(Paint.Style.FILL);
		mRect = new RectF(0, 0, width, height);
		mRect1 = new RectF(width * 0.3f, height * 0.3f, width * 0.7f, height * 0.7f);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gou);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawOutcir(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		width = getWidth();
		height = getHeight();
		init();
		postInvalidate();
	}
}
