/*
 * Fills the whole view with a three-colour linear gradient running diagonally from the top-left to
 * the bottom-right corner, with the colours at the start, middle and end. The gradient is rebuilt
 * on each draw from the current width and height, so it follows the view's size; the single Paint
 * is made once by init, which every constructor calls.
 */
package com.prinovio.pcooler.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View {

    private Paint paint;

    public GradientView(Context context) {
	super(context);
	init(context);
    }

    public GradientView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init(context);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
	super(context, attrs, defStyleAttr, defStyleRes);
	init(context);
    }

    private void init(Context context) {
	paint = new Paint();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	// 参数colors[]：是为了指定颜色值；
	// 参数position[]：是用于指定相应颜色的相对位置，取值0~1；
	// 如果该参数为null，那么颜色就均匀分布。
	// 可设置TileModeCLAMP：边缘处被拉伸；
	//
	// REPEAT:
	// 在水平和垂直方向以电影卷片方式重复，相邻卷片图像在边界转变时，颜色会出现跳动；
	//
	// MIRROR：在水平和垂直方向以电影卷片效果重复，相邻卷片图像在边界转变时，颜色是渐变的．
	int[] colors = { Color.parseColor("#95d3FF"), Color.parseColor("#78bfff"), Color.parseColor("#5eadfa") };
	// Every point of the rectangle projects between the two gradient ends, so the MIRROR tile mode
	// never has to repeat anything.
	LinearGradient linearGradient = new LinearGradient(0f, 0f, getWidth(), getHeight(), colors, new float[] { 0f, 0.5f, 1f }, Shader.TileMode.MIRROR);
	Rect rect = new Rect(0, 0, getWidth(), getHeight());
	paint.setShader(linearGradient);
	canvas.drawRect(rect, paint);
    }

}
