/*
 * Swipe-to-unlock container. onInterceptTouchEvent records where the finger went down and claims
 * the gesture once it has moved sideways past the touch slop. onTouchEvent then scrolls the
 * content with the finger. On release it either calls the listener or hands the way back to 0 to
 * mScroller, whose steps computeScroll applies frame by frame.
 */
package com.prinovio.pcooler.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Root of the smart lock screen. The content follows a horizontal swipe; let go past a third of
 * the width it calls UnlockLinsener.unlock(), short of that it slides back.
 */
public class SmartLockLinearLayout extends LinearLayout {

    private Scroller mScroller;
    private int mTouchSlop;
    private float mDownX;
    private UnlockLinsener mUnlockLinsener;

    public SmartLockLinearLayout(Context context) {
        this(context, null);
    }

    public SmartLockLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setUnlockLinsener(UnlockLinsener unlockLinsener) {
        mUnlockLinsener = unlockLinsener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here as well, since an intercepted gesture reaches onTouchEvent without
                // its down event.
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal drag is taken from the children.
                return Math.abs(ev.getX() - mDownX) > mTouchSlop;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Positive when the finger moved left: down at 300 and now at 200 gives dx = 100, and
        // scrollTo(100) moves the content 100 px left with it.
        int dx = (int) (mDownX - event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger.
                scrollTo(dx, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release unlocks: with width 900, more than 300 px either way calls the
                // listener, which must be set by then; a cancel always slides back.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3) {
                    mUnlockLinsener.unlock();
                } else {
                    mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    public interface UnlockLinsener {
        void unlock();
    }
}
