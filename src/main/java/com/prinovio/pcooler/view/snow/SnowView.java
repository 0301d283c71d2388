package com.prinovio.pcooler.view.snow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Snow falling over the view: a few white flakes drawn as circles. Each draw moves them down and
 * asks for the next frame, so the snow stops once the view is gone.
 */
public class SnowView extends View {

    private static final int FLAKES = 30;
    private float[] mX = new float[FLAKES];
    private float[] mY = new float[FLAKES];
    private float[] mSpeed = new float[FLAKES];
    private float[] mRadius = new float[FLAKES];
    private Paint mPaint;
    private Random mRandom = new Random();

    public SnowView(Context context) {
        super(context);
        init();
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        for (int i = 0; i < FLAKES; i++) {
            mSpeed[i] = 2 + mRandom.nextInt(5);
            mRadius[i] = 2 + mRandom.nextInt(4);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Flakes start spread over the whole view.
        for (int i = 0; i < FLAKES; i++) {
            mX[i] = mRandom.nextFloat() * w;
            mY[i] = mRandom.nextFloat() * h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < FLAKES; i++) {
            mY[i] += mSpeed[i];
            // A flake that fell past the bottom starts again at the top.
            if (mY[i] > getHeight()) {
                mY[i] = 0;
                mX[i] = mRandom.nextFloat() * getWidth();
            }
            canvas.drawCircle(mX[i], mY[i], mRadius[i], mPaint);
        }
        postInvalidateDelayed(30);
    }
}
