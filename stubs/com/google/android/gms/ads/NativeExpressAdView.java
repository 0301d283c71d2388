// Stand-in for AdMob's native express ad view (an ad service): a plain view; the app only holds a field of this type.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
