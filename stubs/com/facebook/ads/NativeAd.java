// Stand-in for the Facebook Audience Network's native ad (an ad service). It serves no ad ("no fill")
// unless a test's own call to serve(...) has given it one for the next loadAd.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NativeAd implements Ad {

    private static final String TAG = "NativeAd";

    // the ad a test gave, taken by the next loadAd
    private static String sTitle, sSubtitle, sIconUrl, sCoverUrl;

    private final String mPlacementId;
    private AdListener mAdListener;
    private String mTitle, mSubtitle;
    private Image mIcon, mCover;
    private View mRegisteredView;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    /**
     * Gives the next loadAd an ad to serve.
     */
    public static void serve(String title, String subtitle, String iconUrl, String coverUrl) {
        sTitle = title;
        sSubtitle = subtitle;
        sIconUrl = iconUrl;
        sCoverUrl = coverUrl;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Reports onAdLoaded with the served ad, else onError "no fill"; both on the main thread, unless destroyed first.
     */
    public void loadAd() {
        final boolean filled = sTitle != null;
        if (filled) {
            mTitle = sTitle;
            mSubtitle = sSubtitle;
            mIcon = sIconUrl == null ? null : new Image(sIconUrl);
            mCover = sCoverUrl == null ? null : new Image(sCoverUrl);
            sTitle = null;
        }
        Log.i(TAG, "loadAd " + mPlacementId + (filled ? " filled" : " no fill"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) {
                    return;
                }
                if (filled) {
                    mAdListener.onAdLoaded(NativeAd.this);
                } else {
                    mAdListener.onError(NativeAd.this, new AdError("no fill"));
                }
            }
        });
    }

    public Image getAdIcon() {
        return mIcon;
    }

    public Image getAdCoverImage() {
        return mCover;
    }

    public String getAdTitle() {
        return mTitle;
    }

    public String getAdSubtitle() {
        return mSubtitle;
    }

    /**
     * A click on the view reports onAdClicked.
     */
    public void registerViewForInteraction(View view) {
        mRegisteredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdListener.onAdClicked(NativeAd.this);
            }
        });
    }

    /**
     * Lets go of the listener and the registered view; a pending load reports nothing.
     */
    public void destroy() {
        if (mRegisteredView != null) {
            mRegisteredView.setOnClickListener(null);
            mRegisteredView = null;
        }
        mAdListener = null;
    }

    /**
     * Loads the image's URL off the main thread and shows it in the view.
     */
    public static void downloadAndDisplayImage(final Image image, final ImageView imageView) {
        if (image == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(image.getUrl()).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "image " + image.getUrl() + ": " + e);
                }
            }
        }).start();
    }

    public static class Image {

        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
