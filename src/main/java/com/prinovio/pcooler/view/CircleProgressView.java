/*
 * Draws a ring-shaped progress indicator with four parts: a full background ring, an arc sweeping
 * clockwise from twelve o'clock in proportion to mProgress over mMaxProgress, the percentage
 * centered inside, and up to two optional hint lines. setProgress starts an 800 ms Scroller
 * animation from lastProgress to the target. On each frame computeScroll copies the scroller's x
 * into mProgress, and once the animation ends it stores the final x in lastProgress so the next
 * animation starts there. setProgressNotInUiThread sets the value at once without animating. Every
 * size is recomputed from the view's smaller side on each draw.
 */
package com.prinovio.pcooler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

public class CircleProgressView extends View {


    private static final String TAG = "MoblieCooler";
    // 控件大小
    private RectF mRectF;
    // 画笔
    private Paint mPaint;

    private Context mContext;

    private String mTxtHint1;// 第一行文字提示

    private String mTxtHint2;// 第二行文字提示

    private int mMaxProgress = 100;// 最大进度值 100

    private int mProgress = 30;//当前进度

    private int lastProgress = 0;//动画执行后进度值
    // 圆弧宽度

    private int mCircleLineStrokeWidth = 16;

    // 字体相关
    private final int mTxtStrokeWidth = 12;
    /**
     * Used only as a one-dimensional value animator: x carries the progress value and y stays 0.
     */
    private Scroller mScroller;


    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();
        mScroller = new Scroller(getContext());

    }

    /**
     * 滚动方法
     */
    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs. Each frame then advances
        // mProgress and requests another draw, which calls computeScroll again.
        if (mScroller.computeScrollOffset()) {
            mProgress = mScroller.getCurrX();
            postInvalidate();
        } else {
            // When idle this runs on every draw. For example, after animating 0 to 75,
            // lastProgress becomes 75, and a later setProgress(40) scrolls from 75 by −35.
            lastProgress = mScroller.getFinalX();
        }
        super.computeScroll();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public String getmTxtHint1() {
        return mTxtHint1;
    }

    public String getmTxtHint2() {
        return mTxtHint2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();// 获取圆盘宽
        int height = this.getHeight();// 获取圆盘高
        // Drawing uses a square of the smaller side anchored at the top-left, so a 300×200 view
        // draws only in its left 200×200.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }
        // The ring width scales with size: a 260 px side gives a 20 px stroke.
        mCircleLineStrokeWidth = width / 13;
        // 设置画笔相关属性
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#1a002238"));
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);

        mPaint.setStrokeCap(Paint.Cap.ROUND); // 定义线段端点形状为圆头

        mPaint.setStyle(Paint.Style.STROKE);
        // Insetting by half the stroke keeps the stroke, which is centered on the oval's edge,
        // inside the view.
        mRectF.left = mCircleLineStrokeWidth / 2; // 左上角x
        mRectF.top = mCircleLineStrokeWidth / 2; // 左上角y
        mRectF.right = width - mCircleLineStrokeWidth / 2; // 右下角x
        mRectF.bottom = height - mCircleLineStrokeWidth / 2; // 右下角y
        // 绘制灰色圆环
        canvas.drawArc(mRectF, -90, 360, false, mPaint);

        // 绘制圆弧
        mPaint.setColor(Color.parseColor("#79e4f6"));
        // The float cast avoids integer truncation. For example, 30 of 100 gives a 108° sweep
        // starting at −90°, the top.
        canvas.drawArc(mRectF, -90, 360 * ((float)mProgress / mMaxProgress), false, mPaint);

        // 绘制进度百分比数字
        mPaint.setStrokeWidth(mTxtStrokeWidth);
        mPaint.setColor(Color.parseColor("#ffffff"));
        String txt = String.valueOf(mProgress) + "%";
        // The text height is a fifth of the side. Adding half of it to the center baseline roughly
        // centers the digits vertically, and the measured width below centers them horizontally.
        int fontSizeHeight = height / 5;

        mPaint.setTextSize(fontSizeHeight);

        int fontSizeWidth = (int)mPaint.measureText(txt, 0, txt.length());

        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(txt, width / 2 - fontSizeWidth / 2, height / 2 + fontSizeHeight / 2, mPaint);

        // 绘制文本
        if (!TextUtils.isEmpty(this.mTxtHint1)) {
            mPaint.setStrokeWidth(mTxtStrokeWidth);
            String firsttxt = this.mTxtHint1;
            int firstfontSize = height / 8;

            mPaint.setTextSize(firstfontSize);
            mPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
            int first_size = (int)mPaint.measureText(firsttxt, 0, firsttxt.length());

            mPaint.setStyle(Paint.Style.FILL);
            // The first hint is centered on the quarter-height line, above the percentage.
            canvas.drawText(firsttxt, width / 2 - first_size / 2, height / 4 + firstfontSize / 2, mPaint);
        }

        // 绘制文本
        if (!TextUtils.isEmpty(this.mTxtHint2)) {
            mPaint.setStrokeWidth(mTxtStrokeWidth);
            String secondtxt = this.mTxtHint2;
            int secondfontSize = height / 8;

            // No color is set here, so this line reuses the first hint's color when that hint was
            // drawn, and the percentage color otherwise. It is centered on the three-quarter line.
            mPaint.setTextSize(secondfontSize);
            int second_size = (int)mPaint.measureText(secondtxt, 0, secondtxt.length());

            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(secondtxt, width / 2 - second_size / 2, 3 * height / 4 + secondfontSize / 2, mPaint);
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    /**
     * Both branches scroll by progress − lastProgress, which is negative when the value drops. A
     * call made while an animation runs starts again from lastProgress rather than from the value
     * on screen.
     */
    public void setProgress(int progress) {
        if (lastProgress > progress) {
            mScroller.startScroll(lastProgress, 0, -lastProgress + progress, 0, 800);
        } else {
            mScroller.startScroll(lastProgress, 0, progress - lastProgress, 0, 800);
        }

        postInvalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        // Skips the animation and leaves lastProgress untouched. postInvalidate may be called off
        // the UI thread.
        this.mProgress = progress;
        this.postInvalidate();
    }

    public void setmTxtHint1(String mTxtHint1) {
        this.mTxtHint1 = mTxtHint1;
    }

    public void setmTxtHint2(String mTxtHint2) {
        this.mTxtHint2 = mTxtHint2;
    }
}
