package com.prinovio.color;

import com.taboola.android.TaboolaWidget;

/**
 * Result of a Taboola widget fetch (stand-in in stubs/).
 */
public interface WidgetAdListener {

    void onTaboolaDidReceiveAd(TaboolaWidget taboolaWidget);

    void onTaboolaDidFailAd(String errorMessage);
}
