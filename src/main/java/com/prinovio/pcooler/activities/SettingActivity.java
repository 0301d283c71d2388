/*
 * Hosts a settings screen with two switches: one picks Celsius or Fahrenheit and one turns the
 * temperature monitor service on or off. Each switch change logs an analytics event and saves the
 * choice to shared preferences, so initData can restore it the next time the screen opens.
 * onCreate builds the views, restores the saved state and then, only if the CONTROL_SETTING flag
 * is enabled, requests a Facebook native ad. If that ad fails to load, a Taboola widget is shown
 * in its place.
 */
package com.prinovio.pcooler.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovio.color.WidgetAdListener;
import com.prinovio.color.WidgetEventListener;
import com.prinovio.control.ControlSDK;
import com.prinovio.pcooler.R;
import com.prinovio.pcooler.services.TempMonitorService;
import com.prinovio.pcooler.utils.Constants;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.SysUtils;
import com.prinovio.pcooler.view.swicthbtn.SwitchButton;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.taboola.android.TaboolaWidget;

public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * swbtn1 is the unit switch, where checked means Fahrenheit, saved under "temptype"; swbtn2 is
     * the monitor switch, saved under "remind".
     */
    private SwitchButton swbtn1, swbtn2;
    private TextView tv_tempType, tv_title, tv_desc;
    private ImageView iv_icon, iv_content;
    private Button bt_install;
    private NativeAd nativeAd;
    private LinearLayout ll_fbad, ll_qmhd, ll_taboola;
    private View qmhd;
    /**
     * Assigned at the end of initView; both switch listeners call it, so no checked change may
     * fire before initView completes.
     */
    private AppEventsLogger logger;

    private TaboolaWidget taboola;

    /**
     * Only true values are applied here; a missing or false key leaves each switch and the unit
     * label as the layout inflated them.
     */
    private void initData() {
        if (ShareprefrenceUtil.newInstance(this).getBoolean("temptype")) {
            tv_tempType.setText(getString(R.string.Fahrenheit));
            swbtn1.setChecked(true);
        }
        if (ShareprefrenceUtil.newInstance(this).getBoolean("remind")) {
            swbtn2.setChecked(true);
        }
    }

    private void initView() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_setting);

        swbtn1 = findViewById(R.id.btn_set_tempstyle);
        swbtn2 = findViewById(R.id.btn_set_tempRemind);
        tv_tempType = findViewById(R.id.tv_set_temptype);
        // Only the back icon is registered with this activity's onClick; the two switches get
        // their own change listeners below.
        findViewById(R.id.iv_clear_back).setOnClickListener(this);

        // Checked writes the Fahrenheit label and "temptype" true; unchecked writes the Celsius
        // label and false, so the label and the stored flag always change together.
        swbtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                logger.logEvent("Event_CLICK_TEMPERATURE");

                if (isChecked) {
                    tv_tempType.setText(getString(R.string.Fahrenheit));
                    ShareprefrenceUtil.newInstance(SettingActivity.this).putBoolean("temptype", true);
                } else {
                    tv_tempType.setText(getString(R.string.celsius));
                    ShareprefrenceUtil.newInstance(SettingActivity.this).putBoolean("temptype", false);
                }
            }
        });

        // The saved "remind" flag and the service state change together: checked saves true and
        // starts TempMonitorService, unchecked saves false and stops it.
        swbtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                logger.logEvent("Event_CLICK_Monitor");
                if (isChecked) {
                    ShareprefrenceUtil.newInstance(SettingActivity.this).putBoolean("remind", true);
                    startService(new Intent(SettingActivity.this, TempMonitorService.class));
                } else {
                    ShareprefrenceUtil.newInstance(SettingActivity.this).putBoolean("remind", false);
                    stopService(new Intent(SettingActivity.this, TempMonitorService.class));
                }
            }
        });


        tv_title = findViewById(R.id.tv_fb_title);
        tv_desc = findViewById(R.id.tv_fb_desc);
        iv_icon = findViewById(R.id.iv_fb_icon);
        iv_content = findViewById(R.id.iv_fb_content);
        bt_install = findViewById(R.id.bt_fb_install);
        ll_fbad = findViewById(R.id.ll_fb);
        ll_taboola = findViewById(R.id.ll_taboola);
        taboola = findViewById(R.id.taboola_widget);
        ll_qmhd = findViewById(R.id.ll_qmhd);
        // The logger is created last, so initData, which runs after initView, can trigger the
        // switch listeners without a null logger.
        logger = AppEventsLogger.newLogger(SettingActivity.this);
    }

    /**
     * Requests one native ad and fills the ad card when it arrives; a load error switches the card
     * area over to Taboola instead.
     */
    private void loadFbAd() {
        // Instantiate a NativeAd object.
        // Note that the audience network placement ID will be used here.
        nativeAd = new NativeAd(SettingActivity.this, Constants.FB_AD_UNII_ID5);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad failed to load.
                Log.e("test", "fb_setting_smartlock_err:" + error.getErrorMessage());
                // An ad error hides the Facebook card and fetches Taboola content in its place.
                loadTaboola();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("test", "fb_dropped_ok:" + ad);
                ll_fbad.setVisibility(View.VISIBLE);
                // Ad loaded and ready to be displayed.
                if (ad != nativeAd) {
                    return;
                }
                // Returns before filling the card when the callback is for a different NativeAd,
                // or when the ad has no icon URL.
                if (nativeAd.getAdIcon() == null || nativeAd.getAdIcon().getUrl() == null) {
                    return;
                }
                LinearLayout adChoicesContainer = (LinearLayout) SettingActivity.this.findViewById(R.id.ll_fb_ad_choices);
                AdChoicesView adChoicesView = new AdChoicesView(SettingActivity.this, nativeAd, true);
                // Inserted at index 0 so the AdChoices view comes first in its container.
                adChoicesContainer.addView(adChoicesView, 0);

                // The icon and cover images are downloaded into the card's two image views, and
                // the title and subtitle go into the text views.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iv_icon);
                NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), iv_content);
                tv_title.setText(nativeAd.getAdTitle());
                tv_desc.setText(nativeAd.getAdSubtitle());

                // Register the install button for ad clicks.
                nativeAd.registerViewForInteraction(bt_install);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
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
     * Swaps the visible container from the Facebook card to the Taboola widget, then attaches
     * listeners and requests content.
     */
    private void loadTaboola() {
        ll_taboola.setVisibility(View.VISIBLE);
        ll_fbad.setVisibility(View.GONE);
        taboola.setEventListener(
                new WidgetEventListener() {
                    @Override
                    public void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int newHeight) {

                    }

                    @Override
                    public boolean taboolaViewItemClickHandler(String clickedItemId, boolean organic) {
                        return true;
                    }
                }
        );

        taboola.setAdListener(new WidgetAdListener() {
            @Override
            public void onTaboolaDidReceiveAd(TaboolaWidget taboolaWidget) {
            }

            @Override
            public void onTaboolaDidFailAd(String errorMessage) {

            }
        });

        // Content is fetched only after both listeners are set, so no callback can arrive before
        // they are attached.
        taboola.fetchContent();

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the switch cases repeat the logic of the change
        // listeners, reading each switch's current checked state.
        switch (v.getId()) {
            case R.id.btn_set_tempstyle:
                logger.logEvent("Event_CLICK_TEMPERATURE");
                if (swbtn1.isChecked()) {
                    tv_tempType.setText(getString(R.string.Fahrenheit));
                    ShareprefrenceUtil.newInstance(SettingActivity.this).putBoolean("temptype", true);
                } else {
                    tv_tempType.setText(getString(R.string.celsius));
                    ShareprefrenceUtil.newInstance(SettingActivity.this).putBoolean("temptype", false);
                }
                break;
            case R.id.btn_set_tempRemind:
                logger.logEvent("Event_CLICK_Monitor");
                if (swbtn2.isChecked()) {
                    ShareprefrenceUtil.newInstance(SettingActivity.this).putBoolean("remind", true);
                    startService(new Intent(this, TempMonitorService.class));
                } else {
                    ShareprefrenceUtil.newInstance(SettingActivity.this).putBoolean("remind", false);
                    stopService(new Intent(this, TempMonitorService.class));
                }
                break;
            case R.id.iv_clear_back:
                // The back icon leaves through SysUtils.finish, the same path the hardware back
                // key takes in onKeyDown.
                SysUtils.finish(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and the logger must exist before initData restores the switches.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        // When the control flag is off no ad is created and nativeAd stays null, which onDestroy
        // checks.
        if (ControlSDK.getEnabledByID(Constants.CONTROL_SETTING)) {
            loadFbAd();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default finish does not also run after
        // SysUtils.finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SysUtils.finish(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativeAd is null when the ad was never requested, so destroy runs only for an ad that
        // was created.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
