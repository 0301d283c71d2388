/*
 * Shows a lock-screen style activity over the keyguard, with the wallpaper as its background. A
 * Handler loop refreshes the clock, the date, the battery level, state and temperature, and the
 * CPU usage once a second. The loop starts in onCreate and is cleared in onDestroy. The screen
 * closes when the custom layout reports an unlock, when the settings icon or an ad is clicked, or
 * when it resumes with battery status 0. The back key is swallowed. When the
 * CONTROL_LOCKER_SCREENING flag is enabled, a Facebook native ad is requested, and Taboola
 * replaces it if that request fails.
 */
package com.prinovio.pcooler.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovio.color.WidgetAdListener;
import com.prinovio.color.WidgetEventListener;
import com.prinovio.control.ControlSDK;
import com.prinovio.pcooler.R;
import com.prinovio.pcooler.services.McService;
import com.prinovio.pcooler.utils.CPUUtil;
import com.prinovio.pcooler.utils.Constants;
import com.prinovio.pcooler.utils.L;
import com.prinovio.pcooler.view.SmartLockLinearLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.taboola.android.TaboolaWidget;

public class SmartLockActivity extends Activity {

    private SmartLockLinearLayout ll_unlock;
    /**
     * A single Time instance reused by every flushtime call; setToNow overwrites all of its fields
     * on each tick.
     */
    private Time t = new Time();
    private TextView tv_time, tv_battery, tv_battery_stub, tv_smartlock_cpu, tv_smartlock_temp, tv_smartlock_date;
    private int mHours, mMinute, mYear, mMonth, mDay, mWay;
    private NativeExpressAdView admView;
    private LinearLayout ll_ad_all, ll_fb, ll_taboola;
    private ImageView iv_icon, iv_content, iv_smartlock_battery, iv_smartlock_setting;
    private TextView tv_title;
    private Button bt_install;
    private NativeAd nativeAd;
    /**
     * t1 holds the previous CPU sample, and first toggles each tick so that CPU usage is shown on
     * every second refresh only.
     */
    private long[] t1;
    private boolean first;
    private LinearLayout ll_smartlock_bg;

    private TaboolaWidget taboola;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    flushtime();
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };

    private void initDate() {
    }

    /**
     * Reads the current time and the shared battery values in Constants, then writes every status
     * text view; it runs once from onCreate and then on each Handler tick.
     */
    private void flushtime() {
        t.setToNow();
        mYear = t.year;
        // Time.month counts from 0, so one is added: March gives 2 + 1 = 3.
        mMonth = t.month + 1;
        mDay = t.monthDay;
        mWay = t.weekDay;
        mHours = t.hour;
        mMinute = t.minute;

        // Zero-pads hours and minutes by hand. For example, 9:05 takes the first branch and gives
        // "09:05", 14:07 takes the third and gives "14:07", and 8:30 falls to the last and gives
        // "08:30".
        if (mHours < 10 && mMinute < 10) {
            tv_time.setText("0" + mHours + ":" + "0" + mMinute);
        } else if (mHours > 9 && mMinute > 9) {
            tv_time.setText(mHours + ":" + mMinute);
        } else if (mHours > 9) {
            tv_time.setText(mHours + ":"
                    + "0" + mMinute);
        } else {
            tv_time.setText("0" + mHours + ":" + mMinute);
        }

        tv_battery.setText(Constants.BATTRYNUM + "%");
        /**
         * @Fields BATTRYSTATUS : 0 out, 1 in, 2 full
         */
        switch (Constants.BATTRYSTATUS) {
            case 0:
                tv_battery_stub.setText(getString(R.string.batty_out));
                break;
            case 1:
                tv_battery_stub.setText(getString(R.string.batty_in));
                break;
            case 2:
                tv_battery_stub.setText(getString(R.string.batty_full));
                iv_smartlock_battery.setImageDrawable(this.getResources().getDrawable(R.drawable.iv_battery_full));
                break;
        }

        // The icon chosen in the status switch above is overwritten here, so the icon depends only
        // on whether BATTRYNUM is exactly 100.
        if (Constants.BATTRYNUM == 100) {
            iv_smartlock_battery.setImageDrawable(this.getResources().getDrawable(R.drawable.iv_battery_full));
        } else {
            iv_smartlock_battery.setImageDrawable(this.getResources().getDrawable(R.drawable.iv_battery));
        }

        // Time.weekDay: 0 is Sunday, 1 to 6 are Monday to Saturday
        String way = "0";
        // Maps weekDay 0 to 6 to the localized day names; any other value would keep the initial
        // "0".
        switch (mWay) {
            case 1:
                way = getString(R.string.monday);
                break;
            case 2:
                way = getString(R.string.tuesday);
                break;
            case 3:
                way = getString(R.string.wednesday);
                break;
            case 4:
                way = getString(R.string.thursday);
                break;
            case 5:
                way = getString(R.string.friday);
                break;
            case 6:
                way = getString(R.string.saturday);
                break;
            case 0:
                way = getString(R.string.sunday);
                break;
        }

        // The date is written as day/month with the same manual padding. For example, day 3 of
        // month 3 gives ", 03/03" and day 15 of month 4 takes the third branch and gives ",
        // 15/04".
        if (mDay < 10 && mMonth < 10) {
            tv_smartlock_date.setText(way + ", 0" + mDay + "/0" + mMonth);
        } else if (mDay > 9 && mMonth > 9) {
            tv_smartlock_date.setText(way + ", " + mDay + "/" + mMonth);
        } else if (mDay > 9) {
            tv_smartlock_date.setText(way + ", " + mDay + "/0" + mMonth);
        } else {
            tv_smartlock_date.setText(way + ", 0" + mDay + "/" + mMonth);
        }

        // The battery temperature is printed with the Celsius unit string appended.
        tv_smartlock_temp.setText(Constants.BATTRYTEMP + getString(R.string.celsius));
        long[] t2 = CPUUtil.readCpu();
        // The usage rate is shown on every second tick, from two samples
        if (first) {
            tv_smartlock_cpu.setText(CPUUtil.cpuUsageRate(t1, t2) + "%");
        }
        first = !first;
        t1 = t2;

    }

    /**
     * Sets the layout first, because every lookup below, and later setbackground and flushtime,
     * depend on these views existing.
     */
    private void init() {
        setContentView(R.layout.activity_smartlock);
        ll_unlock = (SmartLockLinearLayout) findViewById(R.id.ll_smartlock_linearlayout);
        ll_smartlock_bg = (LinearLayout) ll_unlock.findViewById(R.id.ll_smartlock_bg);
        iv_smartlock_battery = (ImageView) findViewById(R.id.iv_smartlock_battery);
        iv_smartlock_setting = (ImageView) findViewById(R.id.iv_smartlock_setting);
        iv_smartlock_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the lock settings also finishes this screen rather than leaving it
                // beneath.
                startActivity(new Intent(SmartLockActivity.this, SmartLockSettingActivity.class));
                finish();
            }
        });

        tv_time = (TextView) findViewById(R.id.tv_smartlock_time);
        tv_smartlock_date = (TextView) findViewById(R.id.tv_smartlock_date);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_battery_stub = (TextView) findViewById(R.id.tv_battery_stub);
        tv_smartlock_cpu = (TextView) findViewById(R.id.tv_smartlock_cpu);
        tv_smartlock_temp = (TextView) findViewById(R.id.tv_smartlock_temp);
        ll_ad_all = (LinearLayout) findViewById(R.id.ll_smartlock_ad_all);
        ll_fb = (LinearLayout) findViewById(R.id.ll_fb);
        ll_taboola = (LinearLayout) findViewById(R.id.ll_taboola);

        taboola = (TaboolaWidget) findViewById(R.id.taboola_widget);
        // The ad views are looked up inside ll_ad_all, so they resolve to the card in that
        // container.
        iv_icon = (ImageView) ll_ad_all.findViewById(R.id.iv_fb_icon);
        iv_content = (ImageView) ll_ad_all.findViewById(R.id.iv_fb_content);
        tv_title = (TextView) ll_ad_all.findViewById(R.id.tv_fb_title);
        bt_install = (Button) ll_ad_all.findViewById(R.id.bt_fb_install);
        // The custom layout calls unlock when the user completes its unlock gesture, and that
        // simply finishes the activity.
        ll_unlock.setUnlockLinsener(new SmartLockLinearLayout.UnlockLinsener() {

            @Override
            public void unlock() {
                finish();
            }
        });

    }

    //fb
    private void loadFacebook() {
        // Instantiate a NativeAd object.
        // Note that the audience network placement ID will be used here.
        nativeAd = new NativeAd(SmartLockActivity.this, Constants.FB_AD_UNII_ID7);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad failed to load.
                L.e("mc", "fb_smartlock_err:" + error.getErrorMessage());
                loadTaboola();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded and ready to be displayed.
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ll_fb_ad_choices);
                AdChoicesView adChoicesView = new AdChoicesView(SmartLockActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // The cover image is stretched with FIT_XY to fill its view.
                iv_content.setScaleType(ImageView.ScaleType.FIT_XY);
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iv_icon);
                NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), iv_content);
                tv_title.setText(nativeAd.getAdTitle());

                // Register the install button for ad clicks.
                nativeAd.registerViewForInteraction(bt_install);
                // The whole ad area is made visible only here or through Taboola, and the Taboola
                // view is hidden so that a single source is visible.
                ll_ad_all.setVisibility(View.VISIBLE);
                ll_fb.setVisibility(View.VISIBLE);
                ll_taboola.setVisibility(View.GONE);
            }

            // Clicking the ad also closes the lock screen.
            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                finish();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Switches the ad area to the Taboola widget; clicking an item finishes the lock screen, and a
     * received ad turns the container background white.
     */
    private void loadTaboola() {
        ll_fb.setVisibility(View.GONE);
        ll_taboola.setVisibility(View.VISIBLE);

        taboola.setEventListener(
                new WidgetEventListener() {
                    @Override
                    public void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int newHeight) {

                    }

                    @Override
                    public boolean taboolaViewItemClickHandler(String clickedItemId, boolean organic) {
                        finish();
                        return true;
                    }
                }
        );

        taboola.setAdListener(new WidgetAdListener() {
            @Override
            public void onTaboolaDidReceiveAd(TaboolaWidget taboolaWidget) {
                // Turns the ad container background white once Taboola delivers content.
                ll_ad_all.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onTaboolaDidFailAd(String errorMessage) {

            }
        });

        taboola.fetchContent();
    }

    /**
     * Uses the system wallpaper as the background. This assumes the wallpaper drawable is a
     * BitmapDrawable, since the cast throws for any other drawable type.
     */
    private void setbackground() {
        Bitmap wallpaperBitmap = ((BitmapDrawable) (WallpaperManager.getInstance(this).getDrawable())).getBitmap();
        ll_smartlock_bg.setBackgroundDrawable(new BitmapDrawable(wallpaperBitmap));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag lets the activity appear above the keyguard, and it is added before the
        // content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        init();
        // The background must come after init, because ll_smartlock_bg is looked up there.
        setbackground();
        if (ControlSDK.getEnabledByID(Constants.CONTROL_LOCKER_SCREENING)) {
            loadFacebook();
        }
        startService(new Intent(this, McService.class));
        // The CPU baseline is taken before the first flushtime, so the first usage rate has a
        // sample to compare against.
        t1 = CPUUtil.readCpu();
        flushtime();
        // The first refresh runs at once, and the Handler loop takes over one second later.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onResume() {
        // Battery status 0 ends the lock screen whenever the activity resumes.
        if (Constants.BATTRYSTATUS == 0) {
            finish();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and ignored, so this screen can be left only through unlock, the
        // settings icon or an ad click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, which stops the refresh loop so that
        // flushtime never runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
