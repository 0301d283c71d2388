/*
 * A TextView subclass whose constructors each run init to build a white text paint of size 32.
 * onDraw only delegates to TextView, so the view renders as an ordinary TextView.
 */
package com.prinovio.pcooler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CusTextView extends TextView {
    private Paint paintText;

    public CusTextView(Context context) {
        super(context);
        init(context);
    }

    public CusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CusTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Paint.setTextSize takes pixels, so the 32 does not scale with screen density.
     */
    private void init(Context context) {
        paintText = new Paint();
        paintText.setTextSize(32);
        paintText.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
