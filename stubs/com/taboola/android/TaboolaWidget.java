// Stand-in for the Taboola widget (an ad service): a view that the layouts hold. Fetching finds no
// content unless a test's own call to serve(...) has given it an item for the next fetch.
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prinovio.color.WidgetAdListener;
import com.prinovio.color.WidgetEventListener;

public class TaboolaWidget extends TextView {

    // the item a test gave, taken by the next fetch
    private static String sItem;

    private WidgetEventListener mEventListener;
    private WidgetAdListener mAdListener;

    public TaboolaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the next fetch an item to show.
     */
    public static void serve(String item) {
        sItem = item;
    }

    public void setEventListener(WidgetEventListener listener) {
        mEventListener = listener;
    }

    public void setAdListener(WidgetAdListener listener) {
        mAdListener = listener;
    }

    /**
     * Fetches: shows the served item and reports onTaboolaDidReceiveAd (a click on it reports the
     * item click), else onTaboolaDidFailAd; on the main thread.
     */
    public void fetchContent() {
        final String item = sItem;
        sItem = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (item == null) {
                    mAdListener.onTaboolaDidFailAd("no fill");
                    return;
                }
                setText(item);
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEventListener.taboolaViewItemClickHandler(item, false);
                    }
                });
                mAdListener.onTaboolaDidReceiveAd(TaboolaWidget.this);
            }
        });
    }
}
