/*
 * Draws a progress ring whose sweep follows a Scroller, with a chip image, a rotating wave image
 * and a dot riding the ring's end. onLayout measures the view, derives the radius and stroke
 * width, then calls init, which rebuilds the rects and starts the scroll. Each computeScroll turns
 * the scroller's y, 0 to 560 over 15 s, into arc_y degrees; past 359 the listener is called once.
 * The geometry is centered on (ORecR, ORecR), half the width on both axes.
 */
package com.prinovio.pcooler.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.SysUtils;

public class CheckView extends View {

	private Bitmap mXinpianBitmap;
	private Bitmap mBowenBitmap;
	private float line_move = 0;
	private float arc_y;
	private float view_width, view_height;// 控件宽高
	private RectF rect;
	private RectF rect1;
	private RectF rect2;
	private CheckViewListeners mCheckViewListeners;
	private Scroller mscroller;
	private boolean finish;
	private Paint mPaint;

	private LinearGradient gradient;
	private float SmallR = 0;
	private float ORecR;// 大圆半径

	private float jg; // 间距
	private float shixinD;// 圆弧宽度

	public interface CheckViewListeners {
		void CheckFinishi();
	}

	public CheckView(Context context) {
		super(context);
	}

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void drawCir(Canvas canvas) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#77ffffff"));
		mPaint.setStrokeWidth(shixinD);
		canvas.drawArc(rect1, -90, 360, false, mPaint);

		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(shixinD);
		canvas.drawArc(rect1, -90, arc_y, false, mPaint);
	}

	private void drawLightLine(Canvas canvas) {

		Paint p = new Paint();
		Path path = new Path();
		// The clip circle is offset by jg and shrunk by half the stroke width; the gradient band
		// under it runs from jg + 2R - line_move to jg + 2.5R - line_move, so a larger line_move
		// lifts the band.
		path.addCircle(jg + ORecR, jg + ORecR, ORecR - shixinD / 2,
				Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		gradient = new LinearGradient(ORecR, ORecR * 2 - line_move, ORecR,
				ORecR * 2.5f - line_move, 0xffffffff, 0x00000000, Shader.TileMode.CLAMP);
		p.setShader(gradient);
		canvas.drawRect(jg, jg + ORecR * 2 - line_move, jg + ORecR * 2, jg
				+ ORecR * 2.5f - line_move, p);
		canvas.restore();
	}

	private void drawPoint(Canvas canvas) {

		mPaint.setStyle(Paint.Style.FILL);
		// Places the dot at arc_y degrees clockwise from the top on the ring of radius ORecR /
		// 1.5, matching where drawCir's arc ends; for arc_y 90 this gives (ORecR + ORecR / 1.5,
		// ORecR).
		float a = (float) (ORecR + ORecR / 1.5f
				* Math.sin(arc_y * Math.PI / 180));
		float b = (float) (ORecR - ORecR / 1.5f
				* Math.cos(arc_y * Math.PI / 180));
		canvas.drawCircle(a, b, 1.5f * shixinD, mPaint);

	}

	private void drawbowen(Canvas canvas) {
		canvas.save();
		// Spins the wave image four times as fast as the arc: at 90 degrees of progress it has
		// turned a full circle.
		canvas.rotate(4 * arc_y, view_width / 2, view_height / 2);
		canvas.drawBitmap(mBowenBitmap, null, rect, mPaint);
		canvas.restore();

		canvas.save();
		canvas.rotate(-1.5f * arc_y);
		canvas.restore();
	}

	private void init() {

		mPaint = new Paint();
		mPaint.setColor(0xffffffff);
		mPaint.setAntiAlias(true);// 抗锯齿
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(shixinD);

		// When called from the two-argument constructor the sizes are still zero; onLayout calls
		// init again with real values.
		rect = new RectF(0, 0, view_width, view_height);

		rect1 = new RectF(ORecR - ORecR / 1.5f, ORecR - ORecR / 1.5f, ORecR
				+ ORecR / 1.5f, ORecR + ORecR / 1.5f);

		rect2 = new RectF(ORecR - ORecR / 2.0f, ORecR - ORecR / 2.0f, ORecR
				+ ORecR / 2.0f, ORecR + ORecR / 2.0f);

		mscroller = new Scroller(getContext());
		mXinpianBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_xinpian);
		mBowenBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_bowen);

		Startanim();
	}

	public void RestartAnm() {
		// Unlike Startanim, this keeps the current arc_y and finish flag and does not request a
		// redraw.
		mscroller.startScroll(0, 0, 0, 560, 15000);
	}

	public void SetCheckViewListeners(CheckViewListeners l) {
		mCheckViewListeners = l;
	}

	public void Startanim() {
		arc_y = 0;
		mscroller.startScroll(0, 0, 0, 560, 15000);
		this.postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mscroller.computeScrollOffset()) {
			arc_y = mscroller.getCurrY();
			// Past 359 degrees no redraw is posted, so the ring stays at its last drawn sweep;
			// finish keeps the callback to one call.
			if (arc_y > 359) {
				if (!finish) {
					finish = true;
					mCheckViewListeners.CheckFinishi();
				}
			} else {

				arc_y = mscroller.getCurrY();
				postInvalidate();
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawBitmap(mXinpianBitmap, null, rect2, null);
		drawbowen(canvas);
		drawCir(canvas);
		drawPoint(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			super.onLayout(!changed, left, top, right, bottom);
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}

		view_width = this.getWidth();
		view_height = this.getHeight();

		jg = SysUtils.Dp2Px(getContext(), 10);

		// shixinD is a third of the 10dp spacing and sets the ring stroke width and, times 1.5,
		// the dot radius.
		ORecR = view_width / 2.0f;
		shixinD = jg / 3;

		init();
	}

}
