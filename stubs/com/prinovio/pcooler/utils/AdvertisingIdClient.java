// Stand-in for Google Play's advertising-ID client (an ad service): there is no provider on this
// device, so it finds no advertising-ID info.
package com.prinovio.pcooler.utils;

import android.content.Context;

public class AdvertisingIdClient {

    public static AdInfo getAdvertisingIdInfo(Context context) {
        return null;
    }

    public static final class AdInfo {

        private final String mId;

        public AdInfo(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
