/*
 * Watches touch-down events and switches the list's selector drawable when the touch lands on the
 * first row (position 0). Touches elsewhere leave the selector unchanged, and the interception
 * decision itself is always left to ListView.
 */
package com.prinovio.pcooler.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinovio.pcooler.R;

public class CornerListView extends ListView {

    public CornerListView(Context context) {
        super(context);
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int)ev.getX();
                int y = (int)ev.getY();
                int itemnumber = pointToPosition(x, y);
                // pointToPosition yields INVALID_POSITION when no row is under the point, so only
                // a hit on row 0 changes the selector.
                if (itemnumber != AdapterView.INVALID_POSITION && itemnumber == 0) {
                    setSelector(R.drawable.pop_selecter);
                    break;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
