/*
 * Draws an animated, smoothed line chart of seven temperature readings over a white grid,
 * labelling the top and bottom grid lines in Celsius or Fahrenheit. onLayout sizes the grid and
 * paints. The first onDraw seeds the readings. Each onDraw then draws the grid, maps the readings
 * to points, and strokes and fills one Bezier segment per pair of neighbours. computeScroll drives
 * a Scroller whose current x becomes offAll. drawCurve uses offAll to widen the clip or shift the
 * canvas, so the curve is first revealed left to right and then slides one column at a time,
 * taking in a new reading on every other step.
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
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.SysUtils;
import com.prinovio.pcooler.utils.TempUtil;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Random;

/**
 * 需要处理时控制在内存中的点的数量（目前是点数为7）
 *
 */
public class DrawChartNew extends View {
	// 当前实际温度
	private int currentTemp;
	// 绘制平滑曲线中的点集合,存储在plist中的点都做过处理
	private LinkedList<PointF> plist = new LinkedList<PointF>();
	/**
	 * X positions of the seven slots (0, offset_x, … 6 * offset_x), matched to readings by index.
	 */
	private LinkedList<Integer> xlist = new LinkedList<Integer>();
	// 绘制时辅助点
	private PointF controlPoint1, controlPoint2;
	private Paint mPaint;// 绘制基本网格的画笔
	private Paint fPaint;// 绘制曲线的内容的画笔(填充)
	private Paint cPaint;// 绘制曲线的画笔(描边)
	private Path fPath;// 曲线填充的轨迹
	private Path cPath;// 曲线描边的轨迹
	private LinearGradient fLinearGradient;
	/**
	 * Current Scroller x, read by drawCurve to size the clip or shift the canvas; set back to 0 at
	 * every phase change.
	 */
	private int offAll;
	private int height;
	private int width;
	// 每格的宽度
	private int offset_x;
	private int offset_y;
	// 边距
	private int mar_top;
	// 判断是否第一次载入
	private boolean isFirst;
	// 滚动阶段标记
	private boolean isLeft;
	// 初始化数据
	private boolean isInit;
	/**
	 * Top and bottom of the plotted range; drawTable recomputes them on each draw and updateData
	 * then uses them.
	 */
	private int cMax, cMin;
	private float textSip1, textSip2;
	/**
	 * Raw readings, oldest first; computeScroll keeps the size at seven by adding one at the end
	 * and removing the first.
	 */
	private LinkedList<Integer> plistorign = new LinkedList<Integer>();
	private boolean TempType;
	private DecimalFormat fnum = new DecimalFormat("##0");
	private Random mrd = new Random();
	/**
	 * Temperature read once from TempUtil; it is the base of every random reading and, when
	 * non-zero, of the labelled range.
	 */
	private int tempFile;
	private Bitmap bitmap;
	private LinearGradient cLinearGradient;
	private Scroller mScroller;
	private RectF clipRect = new RectF();

	public DrawChartNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Each adjacent pair becomes its own stroke path and fill path, drawn and clipped separately;
	 * the shared Path and PointF objects are reset and reused for every pair.
	 */
	private void drawCurve(Canvas canvas) {
		if (plist == null || plist.isEmpty()) {
			return;
		}
		// 通过两个点的x坐标计算第三,四个点的坐标
		for (int i = 0; i < plist.size() - 1; i++) {
			PointF pz = plist.get(i);
			PointF pl = plist.get(i + 1);
			// Both control points sit at the midpoint x, each at its own endpoint's y, so the
			// curve leaves and enters each point horizontally and neighbouring segments join
			// smoothly.
			float centerX = (pz.x + pl.x) / 2;
			if (controlPoint1 == null || controlPoint2 == null) {
				controlPoint1 = new PointF();
				controlPoint2 = new PointF();
			}
			controlPoint1.y = pz.y;
			controlPoint1.x = centerX;
			controlPoint2.y = pl.y;
			controlPoint2.x = centerX;
			if (cPath == null || fPath == null) {
				cPath = new Path();
				fPath = new Path();
			}
			cPath.reset();
			fPath.reset();
			cPath.moveTo(pz.x, pz.y);
			// The fill runs from height - height / 7 (600 for a height of 700, the bottom grid
			// line) up to 5 px below the point, along the curve shifted down by the same 5 px, and
			// back down.
			fPath.moveTo(pz.x, getHeight() - getHeight() / 7);
			fPath.lineTo(pz.x, pz.y + 5);
			cPath.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x,
					controlPoint2.y, pl.x, pl.y);
			fPath.cubicTo(controlPoint1.x, controlPoint1.y + 5,
					controlPoint2.x, controlPoint2.y + 5, pl.x, pl.y + 5);
			fPath.lineTo(pl.x, getHeight() - getHeight() / 7);
			if (clipRect == null) {
				clipRect = new RectF();
			}
			// Save and restore keep this segment's translate and clip from carrying over to the
			// next segment.
			canvas.save();// 保存画布
			// Until the intro ends, the clip grows from 0 to offAll, revealing the curve left to
			// right.
			if (!isFirst) {
				// 开始时画布延x轴移动
				clipRect.set(0, mar_top, offAll, (offset_y * 5) + mar_top);
			} else {
				if (!isLeft) {
					// 向左移动画布
					canvas.translate(-offAll, 0);
					// Because the canvas is shifted left by offAll and the clip is widened by the
					// same amount, the visible right edge stays at width - width / 7 on screen
					// while the curve slides left.
					clipRect.set(0, 0, width - width / 7 + offAll, offset_y * 5
							+ mar_top);
				} else {
					// Without a shift, the clip's right edge moves out from width - 2 * offset_x
					// by offAll, up to one more column.
					clipRect.set(0, mar_top, width - offset_x * 2 + offAll,
							(offset_y * 5) + mar_top);
				}
			}
			canvas.clipRect(clipRect);
			canvas.drawPath(cPath, cPaint);
			canvas.drawPath(fPath, fPaint);
			canvas.restore();
			fPath.close();
			cPath.close();
		}
	}

	/**
	 * Draws a five-band grid: six horizontal lines from mar_top to mar_top + 5 * offset_y, six
	 * tick marks below it, and range labels on the first and last lines.
	 */
	private void drawTable(Canvas canvas) {
		for (int i = 0; i < 6; i++) {
			// 画垂直的线
			canvas.drawLine(offset_x * i + offset_x, offset_y * 6, offset_x * i
					+ offset_x, offset_y * 6 + textSip2 * 3, mPaint);
			// 画水平的线
			currentTemp = tempFile == 0 ? currentTemp : tempFile;
			// The range is five degrees spread over the five bands; a base of 30 gives 28 at the
			// bottom line and 33 at the top.
			cMin = currentTemp - 2;
			cMax = currentTemp + 3;
			if (i == 0) {
				if (TempType) {
					// The Fahrenheit label is cMax * 1.8 + 32 with no decimals, for example 40
					// gives "104F".
					canvas.drawText(fnum.format(cMax * 1.8 + 32) + "F", width,
							mar_top, mPaint);
				} else {
					canvas.drawText(cMax + "" + "\u00baC", width - textSip1,
							mar_top - textSip2, mPaint);
				}
			}
			if (i == 5) {
				if (TempType) {
					canvas.drawText(fnum.format(cMin * 1.8 + 32) + "F", width,
							mar_top + offset_y * i, mPaint);
				} else {
					canvas.drawText(cMin + "" + "\u00baC", width - textSip1,
							mar_top + offset_y * i - textSip2, mPaint);
				}
			}
			canvas.drawLine(0, mar_top + offset_y * i, width, offset_y * i
					+ mar_top, mPaint);
		}
	}

	private void drawVerLine(Canvas canvas) {
		for (int i = 1; i < 7; i++) {
			// 画垂直的线
			canvas.drawLine(offset_x * i, offset_y * 6, offset_x * i, offset_y * 6 + textSip2 * 3, mPaint);
		}

	}

	private void init() {
		initPaint();
		mScroller = new Scroller(getContext(), new LinearInterpolator());
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_view_circle);
	}

	/**
	 * Runs from the first onDraw, after layout, so offset_x is already known; each reading is the
	 * base temperature plus 0, 1 or 2.
	 */
	private void initData() {
		tempFile = TempUtil.getCurrentTemp(getContext());
		for (int i = 0; i < 7; i++) {
			int tem = mrd.nextInt(3) + tempFile;
			plistorign.add(tem);
			xlist.add(offset_x * i);
		}
	}

	/**
	 * 控件尺寸初始化
	 */
	private void initLayout() {
		width = getWidth();
		height = getHeight();
		// Seven columns and seven rows: a width of 700 gives 100 px per column, and since mar_top
		// is one row, the five bands end at row six.
		offset_x = width / 7;
		offset_y = height / 7;
		mar_top = offset_y;
		textSip1 = SysUtils.Dp2Px(getContext(), offset_y / 2.2F);
		textSip2 = SysUtils.Dp2Px(getContext(), 2);
		// the gradients span the grid, so the paints are made once its size is known
		initPaint();
		mPaint.setTextSize(SysUtils.Dp2Px(getContext(), offset_y / 5));
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fPaint.setDither(true);
		fPaint.setFilterBitmap(true);
		fPaint.setStyle(Paint.Style.FILL);
		cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cPaint.setDither(true);
		cPaint.setFilterBitmap(true);
		cPaint.setStyle(Paint.Style.STROKE);
		cPaint.setStrokeJoin(Paint.Join.ROUND);
		// 此处设置描边的宽度
		cPaint.setStrokeWidth(5);
		fLinearGradient = new LinearGradient(0, mar_top, 0, (offset_y * 5) + mar_top, Color.parseColor("#3399ffff"),
				Color.parseColor("#33000000"), Shader.TileMode.CLAMP);
		cLinearGradient = new LinearGradient(0, mar_top, 0, (offset_y * 5) + mar_top, Color.parseColor("#7fffff"),
				Color.parseColor("#99ffff"), Shader.TileMode.CLAMP);
		fPaint.setShader(fLinearGradient);
		cPaint.setShader(cLinearGradient);
	}

	/**
	 * 根据原始随机数集获取点集
	 */
	private void updateData() {
		if (plist == null) {
			plist = new LinkedList<PointF>();
		}
		plist.clear();
		// Walks the readings from newest to oldest, so plist holds the points right to left. Each
		// point still takes its x from xlist at the same index, which puts the newest reading at 6
		// * offset_x.
		for (int i = plistorign.size() - 1; i >= 0; i--) {
			float f = plistorign.get(i);
			if (cMax >= f || f >= cMin) {
				// Example with height 700, offset_y 100, cMax 33: f = 33 gives y = 100 (the cMax
				// line), and f = 28 gives y = 600 (the cMin line).
				f = (cMax - f) / 5.0F * (height - offset_y * 2) + mar_top;
			}
			PointF pointf = new PointF(xlist.get(i), f);
			plist.add(pointf);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Intro phase: a 2000 ms scroll from 0 to width - offset_x reveals the curve. When it
		// reaches the end, isFirst is set, offAll returns to 0 and a 500 ms scroll of offset_x
		// starts.
		if (!isFirst) {
			// A Scroller that has not started, or has finished, returns false here, so this starts
			// the intro scroll.
			if (mScroller != null && !mScroller.computeScrollOffset()) {
				mScroller.startScroll(0, 0, width - offset_x, offset_x,
						2000);
				Log.e("test", "mScroller.startScroll");
			} else {
				offAll = mScroller.getCurrX();
				if (offAll >= width - offset_x) {
					if (!isFirst) {
						// 播放完左侧开始动画重新置0
						mScroller.startScroll(0, 0, offset_x, 0, 500);
					}
					isFirst = true;
					offAll = 0;
				}
			}
		} else {
			// Sliding phase: each 500 ms scroll of offset_x moves the curve one column; when it
			// ends, isLeft flips and offAll returns to 0.
			if (mScroller != null && !mScroller.computeScrollOffset()) {
				mScroller.startScroll(0, 0, width - offset_x, 0, 500);
			} else {
				if (!isLeft) {
					offAll = mScroller.getCurrX();
				} else {
					offAll = mScroller.getCurrX();
				}
				if (!mScroller.computeScrollOffset()) {
					isLeft = !isLeft;
					offAll = 0;
					// A reading is added at the end and the oldest removed only when isLeft turns
					// true, so the data advances on every second scroll and the list stays at
					// seven.
					if (isLeft) {
						int tem = mrd.nextInt(3) + tempFile;
						plistorign.addLast(tem);
						plistorign.removeFirst();
					}
					mScroller.startScroll(0, 0, offset_x, 0, 500);
				}
			}
		}
		// Asking for another draw makes the framework call computeScroll again, which keeps the
		// animation running with no other timer.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isInit) {
			// 初始化数据
			initData();
			isInit = true;
		}
		// 绘制表格
		drawTable(canvas);
		// Must follow drawTable, which sets cMin and cMax for this frame.
		updateData();
		// 绘制平滑曲线
		drawCurve(canvas);
		// The points are rebuilt from the readings on every draw.
		plist.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Sizes and paints, including the gradients that depend on the grid height, are recomputed
		// on every layout pass.
		initLayout();
	}

}
