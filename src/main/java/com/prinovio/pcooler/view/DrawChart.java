/*
 * Animates a seven-point line chart with six horizontal grid lines, temperature labels at top and
 * bottom, tick marks with the current time, a smoothed curve over a gradient fill, and a marker
 * bitmap on the newest point. Point heights are screen y values in plistorign; they are drawn
 * against fixed x slots in xlist and rebuilt into plist on every draw. computeScroll drives the
 * motion: an intro reveals the curve from the left over 2 s, and then each cycle shifts the points
 * left by one slot, appends a new value, drops the oldest, reveals the newest segment and reports
 * a temperature string to the listener. The flags isFirst, isEnd, isScrolling and isMoveRight
 * select the phase.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.DateUtils;
import com.prinovio.pcooler.utils.Displayutil;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.SysUtils;
import com.prinovio.pcooler.utils.TempUtil;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Random;

public class DrawChart extends View {
    private LinkedList<PointF> plist = new LinkedList<PointF>();
    /**
     * Holds y pixel values with the oldest first and newest last. initData fills seven, and
     * insertData keeps the count at seven.
     */
    private LinkedList<Integer> plistorign = new LinkedList<Integer>();
    /**
     * Holds fixed x positions at sevenths of canvasW, so the newest value sits at 6/7 of the
     * width.
     */
    private LinkedList<Integer> xlist = new LinkedList<Integer>();
    private Paint paintTable;
    /**
     * The left slide's scroller, one per view.
     */
    private Scroller mScroller;
    private Scroller mRScroller;
    private Scroller mAllScroller;//动画移动
    private Rect mVer;
    private LinearGradient fLinearGradient;
    private LinearGradient cLinearGradient;
    private Paint fPaint;
    private Paint cPaint;
    private Paint paintBitmap;//画笔
    private Paint paintVerLine;
    private Paint paintText;

    private Bitmap btm;
    /**
     * Guards init so the conversions, which overwrite the fields they read, run only once.
     */
    private boolean init;
    private boolean isFirst = true;
    private boolean isInit = true;
    private boolean isEnd;
    /**
     * True while the left shift runs. It hides the marker and stops postLeftDraw from restarting
     * the shift.
     */
    private boolean isScrolling;
    private boolean isMoveRight;
    private int canvasH = 600;//画布的高度(px)
    private int canvasW = 400;//画布的宽度(px)
    private int off;//静止时起始点X
    private int offAll;//动画时起始点X
    private int offRight;//静止时起始点X
    private int offset_x = 70;//横向刻度
    /**
     * Grid lines are offset_y apart, so the plot spans offset_y × 5 below mar_top once init has
     * converted both to pixels.
     */
    private int offset_y = 28-1;//纵向刻度
    private int mar_top = 80;
    private Path cPath;
    private Path fPath;
    private PointF p3;
    private PointF p4;
    private int currentTemp = 50;
    private int Max = 20;
    /**
     * Min also selects how much saveCurrentTemp and initData subtract from the reading.
     */
    private int Min = 15;
    private float mTextSize = 11.3f;
    private float mStrokeWidth = 10f;
    private float textSip1;
    private float textSip2;
    private boolean TempType = false;
    private DecimalFormat fnum = new DecimalFormat("##0");
    private RectF o = new RectF();
    private String cTempString;
    /**
     * Holds the last reading from TempUtil. A value of 0 makes drawTable keep currentTemp.
     */
    private int tempFile;
    private Random mrd = new Random();
    private NoticeTempChangeListeners mNoticeTempChangeListeners;

    public DrawChart( Context context) {
        super(context);
        init(context);
    }

    public DrawChart( Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void drawBitmap(PointF pointF,  Canvas canvas) {
        if (null != pointF ) {
            if (!isScrolling) {
                // The marker is centered on the point using the bitmap width for both offsets.
                canvas.drawBitmap(btm, pointF.x - btm.getWidth() / 2, pointF.y - btm.getWidth() / 2, paintBitmap);
            }
        }
    }

    private void drawCurve(Canvas canvas) {
        if (plist != null && !plist.isEmpty()) {
            for (int i = 0; i < plist.size() - 1; i++) {
                PointF start = plist.get(i);
                PointF end = plist.get(i + 1);
                // Both control points share the midpoint x and keep the y of their own end. As a
                // result each segment leaves and enters horizontally, and y moves monotonically
                // between the two points.
                float controlX = ((start.x + end.x) / 2);
                if (p3 == null || p4 == null) {
                    p3 = new PointF();
                    p4 = new PointF();
                }
                p3.y = start.y;
                p3.x = controlX;
                p4.y = end.y;
                p4.x = controlX;
                if (cPath == null || fPath == null) {
                    cPath = new Path();
                    fPath = new Path();
                }
                cPath.reset();
                fPath.reset();

                cPath.moveTo(start.x, start.y);
                // The fill path runs from a baseline at seven eighths of the view height up to 5
                // px below the curve. It follows the curve at that offset and drops back to the
                // baseline at the end x.
                fPath.moveTo(start.x, getHeight() - getHeight() / 8);
                fPath.lineTo(start.x, start.y + 5);
                cPath.cubicTo(p3.x, p3.y, controlX, p4.y, end.x, end.y);
                fPath.cubicTo(p3.x, p3.y + 5, controlX, p4.y + 5, end.x, end.y + 5);
                fPath.lineTo(end.x, getHeight() - getHeight() / 8);
                if(null == o){
                    o = new RectF();
                }
                // The clip decides how far right the curve shows. During the intro its right edge
                // is offAll plus the bitmap width plus 5. Later it is 6/7 of canvasW minus
                // offRight minus off plus the same margin, so with canvasW 1080 and both offsets 0
                // it is 926 plus the bitmap width plus 5.
                if (isFirst) {
                    o.set(0, mar_top - btm.getWidth() + 5, offAll + btm.getWidth() + 5, offset_y * 5 + mar_top + btm.getWidth() + 5);
                } else {
                    o.set(0, mar_top - btm.getWidth() + 5, canvasW - canvasW / 7 - offRight - off + btm.getWidth() + 5, offset_y * 5 + mar_top + btm.getWidth() + 5);
                }
                canvas.clipRect(o);
                canvas.drawPath(cPath, cPaint);
                canvas.drawPath(fPath, fPaint);
                fPath.close();
                cPath.close();
            }
        }
    }

    private void drawTable(Canvas canvas) {
        for (int i = 0; i < 6; i++) {
            int y = offset_y * i;
            if (i == 0) {
                // A nonzero tempFile replaces currentTemp for good, so the labels follow the
                // latest reading.
                currentTemp = tempFile==0?currentTemp:tempFile;
                if (TempType) {
                    // Top label is currentTemp − Min, bottom is currentTemp − Max. With 50 that
                    // gives 35ºC and 30ºC; the Fahrenheit form is × 1.8 + 32, so 35 shows "95F".
                    canvas.drawText(fnum.format((currentTemp - Min) * 1.8 + 32) + "F", canvasW - textSip1,
                            mar_top - textSip1 / 8, paintTable);
                } else {
                    // Labels start textSip1 from the right edge, with baselines textSip1/8 above
                    // their grid lines.
                    canvas.drawText(currentTemp - Min + "º" + "C", canvasW - textSip1, mar_top - textSip1 / 8,
                            paintTable);
                }
            }

            if (i == 5) {
                currentTemp = tempFile==0?currentTemp:tempFile;
                if (TempType) {
                    canvas.drawText(fnum.format((currentTemp - Max) * 1.8 + 32) + "F", canvasW - textSip1,
                            y - textSip1 / 8 + mar_top, paintTable);
                } else {
                    canvas.drawText(currentTemp - Max + "º" + "C", canvasW - textSip1,
                            y - textSip1 / 8 + mar_top, paintTable);
                }
            }
            canvas.drawLine(0, y + mar_top, canvasW, y + mar_top, paintTable);
        }
    }

    private void drawVerLine(Canvas canvas) {
        if (mVer == null) {
            // The tick is 1 px wide and 10 px tall and hangs below the bottom grid line; only its
            // x changes in the loop.
            mVer = new Rect(0, offset_y * 5 + mar_top, 1, offset_y * 5 + mar_top + 10);
        }
        for (int i = 1; i < 7; i++) {
            int x = canvasW * i / 7;
            mVer.left = x;
            mVer.right = x + 1;
            canvas.drawRect(mVer, paintVerLine);
        }
        // The time text starts 1.125 × textSip1 right of the 5/7 mark and sits 0.68 × textSip1
        // below the bottom grid line.
        canvas.drawText("" + DateUtils.formatTime(System.currentTimeMillis()), canvasW / 7 * 5 + textSip1 * 1.125f, offset_y * 5 + mar_top + textSip1 * 0.68f, paintText);
    }

    private void init( Context context) {
        if (!init) {
            init = true;
            // The width comes from Displayutil.getScreenWH rather than the view's measured width,
            // and one slot (offset_x) is a seventh of it.
            canvasW = Displayutil.getScreenWH(context)[0];
            offset_x = canvasW / 7;
            offset_y = SysUtils.Dp2Px(getContext(), offset_y);
            // mar_top and mStrokeWidth pass a third of their field values to SysUtils.Dp2Px, so
            // the literals 80 and 10 act as about 26.67 and 3.33.
            mar_top = SysUtils.Dp2Px(getContext(), mar_top/3f);
            mTextSize = SysUtils.Dp2Px(getContext(),mTextSize);
            textSip1 = SysUtils.Dp2Px(getContext(),26.666666f);
            mStrokeWidth = SysUtils.Dp2Px(getContext(),mStrokeWidth/3);
            // Both scrollers use LinearInterpolator for constant speed. mScroller is created later
            // in postLeftDraw with the default interpolator.
            mAllScroller = new Scroller(getContext(), new LinearInterpolator());
            mRScroller = new Scroller(getContext(), new LinearInterpolator());
            btm = BitmapFactory.decodeResource(getResources(), R.drawable.line_view_circle);
            initPaint();
        }
    }

    private void initData() {
        tempFile = TempUtil.getCurrentTemp(getContext());
        for (int i = 0; i < 7; i++) {
            // Draws from [0, bottom) with bottom = offset_y × 5 + mar_top, then clamps the edges.
            // For example, with offset_y 81 and mar_top 80 the bottom is 485: values over 445
            // become 445 to 454, and values under 122 become 122 to 131.
            int random = mrd.nextInt(offset_y * 5 + mar_top);
            if (random > offset_y * 5 + mar_top - 40) {
                random = offset_y * 5 + mar_top - 40 + mrd.nextInt(10);
            } else if (random < offset_y * 2 - 40) {
                random = offset_y * 2 - 40 + mrd.nextInt(10);
            }
            plistorign.add(random);
            xlist.add(i * canvasW / 7);
        }
        if (null != mNoticeTempChangeListeners) {
            // The newest value picks the amount to subtract: 81 to 160 subtracts Min + 1, and so
            // on in steps of 80 up to 400. Values of 80 or less, or above 400, subtract Min + 5.
            // With tempFile 50, Min 15 and an item of 200, the key is 33.
            Integer item = plistorign.get(6);
            int key = tempFile;
            if (item > 80 && item <= 160) {
                key -= Min + 1;
            } else if (item > 160 && item <= 240) {
                key -= Min + 2;
            } else if (item > 240 && item <= 320) {
                key -= Min + 3;
            } else if (item > 320 && item <= 400) {
                key -= Min + 4;
            } else {
                key -= Min + 5;
            }
            cTempString = key + "." + mrd.nextInt(10);
            mNoticeTempChangeListeners.refresh(cTempString);
        }
    }

    private void initPaint() {
        paintTable = new Paint();
        paintTable.setColor(Color.WHITE);
        paintTable.setAlpha(128);//透明度
        paintTable.setStyle(Paint.Style.STROKE);//画笔属性是空心
        paintTable.setAntiAlias(true);
        paintTable.setTextSize(mTextSize);

        paintVerLine = new Paint();
        paintVerLine.setColor(Color.WHITE);
        paintVerLine.setAlpha(128);//透明度
        paintVerLine.setDither(true);// 获取跟清晰的图像采样
        paintVerLine.setFilterBitmap(true);// 过滤一些
        paintVerLine.setStyle(Paint.Style.FILL);

        paintText = new Paint();
        paintText.setTextSize(mTextSize);
        paintText.setColor(Color.WHITE);

        fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
        fPaint.setDither(true);// 获取跟清晰的图像采样
        fPaint.setFilterBitmap(true);// 过滤一些
        fPaint.setStyle(Paint.Style.FILL);

        cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
        cPaint.setDither(true);// 获取跟清晰的图像采样
        cPaint.setFilterBitmap(true);// 过滤一些
        cPaint.setStyle(Paint.Style.STROKE);// 绘制空心线条
        cPaint.setStrokeJoin(Paint.Join.ROUND);
        cPaint.setStrokeWidth(mStrokeWidth);

        // Both gradients run vertically from the top grid line to the bottom one and clamp beyond
        // it. fPaint fills under the curve and cPaint strokes the curve.
        fLinearGradient = new LinearGradient(0, mar_top, 0, offset_y * 5 + mar_top, Color.parseColor("#3399ffff"),
                Color.parseColor("#33000000"), Shader.TileMode.CLAMP);
        cLinearGradient = new LinearGradient(0, mar_top, 0, offset_y * 5 + mar_top, Color.parseColor("#7fffff"),
                Color.parseColor("#99ffff"), Shader.TileMode.CLAMP);

        fPaint.setShader(fLinearGradient);
        cPaint.setShader(cLinearGradient);
        paintBitmap = new Paint();
    }

    private void insertData() {
        int random;
        int temp = TempUtil.getCurrentTemp(getContext());
        // A rising reading draws from the smaller range [0, offset_y × 4 + 35). Because y grows
        // downward, the new point tends to sit higher on screen. Values below offset_y × 2 − 35
        // are lifted to that floor plus 0 to 4.
        if (temp > tempFile) {
            random = mrd.nextInt(offset_y * 4 + 35);
            if(random<offset_y*2-35){
                random = offset_y*2-35+mrd.nextInt(5);
            }
        } else {
            random = mrd.nextInt(offset_y * 5 + mar_top);
            if (random > offset_y * 5 + mar_top - 40) {
                random = offset_y * 5 + mar_top - 40 + mrd.nextInt(5);
            } else if (random < offset_y*2-40) {
                random = offset_y*2-40+mrd.nextInt(5);
            }
        }

        // tempFile and cTempString are updated first. Appending and then removing keeps seven
        // values, with the newest at index 6.
        saveCurrentTemp(random, temp);
        plistorign.addLast(random);
        plistorign.removeFirst();
    }

    /**
     * 设置起始位置偏移量
     */
    private void moveScroller() {

        // When the left shift is over and no reveal is running, this resets off, inserts a value,
        // starts the reveal and notifies the listener; while the shift runs, off follows −x so the
        // points slide left. The second block shrinks offRight from offset_x to 0 during the
        // reveal. When the reveal ends with no shift running, it starts the next shift, so the two
        // phases alternate.
        if (mScroller == null || !mScroller.computeScrollOffset()) {
            if (!isMoveRight) {
                isScrolling = false;
                insertData();
                off = 0;
                postRightDraw();
                if (null != mNoticeTempChangeListeners) {
                    mNoticeTempChangeListeners.refresh(cTempString);
                }
            }
        } else {
            if (isScrolling) {
                off = -mScroller.getCurrX();
                postInvalidate();
                if (mScroller.getCurrX() == offset_x / 2) {
                    offRight = offset_x - mRScroller.getCurrX();
                    isScrolling = false;
                    postInvalidate();
                }
            } else {
                if (isMoveRight) {
                    offRight = offset_x - mRScroller.getCurrX();
                    postInvalidate();
                }
            }
        }

        if (mRScroller == null || !mRScroller.computeScrollOffset()) {
            if (!isScrolling) {
                isMoveRight = false;
                offRight = 0;
                postLeftDraw();
            }
        } else {
            offRight = offset_x - mRScroller.getCurrX();
            postInvalidate();
        }
    }

    /**
     * 开始整体动画并重绘
     */
    private void postAllDraw() {
        if (mAllScroller == null) {
            mAllScroller = new Scroller(getContext());
        }
        // Moves x from 0 to canvasW − canvasW/7 over 2000 ms; with canvasW 1080 that is 926 px,
        // widening the clip from the left.
        mAllScroller.startScroll(0, 0, canvasW - canvasW / 7, 0, 2000);
        invalidate();
    }

    /**
     * 开始左移动画并重绘
     */
    private void postLeftDraw() {
        if (mScroller == null) {
            mScroller = new Scroller(getContext());
        }
        if (!isScrolling) {
            // Shifts by one slot in 500 ms. The isScrolling check keeps a running shift from being
            // restarted.
            mScroller.startScroll(0, 0, offset_x, 0, 500);
            invalidate();
            isScrolling = true;
        }
    }

    private void postRightDraw() {
        if (mRScroller == null) {
            mRScroller = new Scroller(getContext());
        }
        if (!isMoveRight) {
            // Reveals one slot in 500 ms; offRight = offset_x − x falls from offset_x to 0.
            // isMoveRight blocks a restart.
            mRScroller.startScroll(0, 0, offset_x, 0, 500);
            invalidate();
            isMoveRight = true;
        }
    }

    private void saveCurrentTemp(int item, int temp) {
        this.tempFile = temp;
        int key = temp;


        // Uses the same bands as initData, applied to the new reading. The listener is notified
        // afterwards by moveScroller.
        if (item > 80 && item <= 160) {
            key -= Min + 1;
        } else if (item > 160 && item <= 240) {
            key -= Min + 2;
        } else if (item > 240 && item <= 320) {
            key -= Min + 3;
        } else if (item > 320 && item <= 400) {
            key -= Min + 4;
        } else {
            key -= Min + 5;
        }
        cTempString = key + "." + mrd.nextInt(10);
    }

    private LinkedList<PointF> updateData() {
        if (plist == null) {
            plist = new LinkedList<PointF>();
        }
        plist.clear();
        // Iterating backward puts the newest value first, at xlist[6] + off, and drawBitmap marks
        // that point.
        for (int i = plistorign.size() - 1; i >= 0; i--) {
            PointF p = new PointF(xlist.get(i) + off, plistorign.get(i));
            plist.add(p);
        }
        return plist;
    }

    /**
     * 温度值显示类型
     *
     * @param TempType 未使用，显示类型从配置 temptype 读取（true 显示华氏度，false 显示摄氏度）
     */
    public void SetTempType(boolean TempType) {
        this.TempType = ShareprefrenceUtil.newInstance(getContext()).getBoolean("temptype");
    }

    @Override
    public void computeScroll() {
        // On the first call mAllScroller is idle, so the intro starts with isEnd set, and offAll
        // then follows x. When the intro ends, isFirst is cleared and the first left shift begins.
        // After that every call goes to moveScroller.
        if (isFirst) {
            if (mAllScroller == null || !mAllScroller.computeScrollOffset()) {
                if (!isEnd) {
                    isEnd = true;
                    offAll = 0;
                    postAllDraw();
                } else {
                    isFirst = false;
                    postLeftDraw();
                }
            } else {
                offAll = mAllScroller.getCurrX();
                postInvalidate();
            }
        } else {
            moveScroller();
        }

        super.computeScroll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasH = getHeight();

        if (isInit) {
            // Data is generated on the first draw. After that plistorign always holds seven
            // values, so plist.getFirst has an element.
            initData();
            isInit = false;
        }

        drawTable(canvas);//横线刻度盘
        drawVerLine(canvas);//竖线跟时间
        updateData();
        drawCurve(canvas);//画曲线
        drawBitmap(plist.getFirst(),canvas);
        plist.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        canvasH = getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setonNoticeTempChangeListeners(NoticeTempChangeListeners noticeTempChangeListeners) {
        mNoticeTempChangeListeners = noticeTempChangeListeners;
    }

    /**
     * refresh receives a string such as "33.7": a whole number followed by one random digit after
     * the point.
     */
    public interface NoticeTempChangeListeners {
        void refresh(String temp); // 温度值
    }
}
