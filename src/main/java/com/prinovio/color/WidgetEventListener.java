package com.prinovio.color;

import com.taboola.android.TaboolaWidget;

/**
 * Events of the Taboola widget (stand-in in stubs/): its new height, and a click on an item.
 */
public interface WidgetEventListener {

    void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int newHeight);

    boolean taboolaViewItemClickHandler(String clickedItemId, boolean organic);
}
