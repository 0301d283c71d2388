/*
 * Shows the smart lock setting screen: a switch whose state is saved under the "smartlock"
 * preference and that starts or stops McService, plus an ad area below it. onCreate builds the
 * views and then restores the switch from the preference. Only when ControlSDK enables the smart
 * lock control does it request a Facebook native ad. A load error or a click on that ad swaps the
 * area over to a Taboola widget, and the native ad is released in onDestroy.
 */
package com.prinovio.pcooler.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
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
import com.prinovio.pcooler.services.McService;
import com.prinovio.pcooler.utils.Constants;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.SysUtils;
import com.prinovio.pcooler.view.swicthbtn.SwitchButton;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.taboola.android.TaboolaWidget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SmartLockSettingActivity extends Activity {

    private SwitchButton mswbtn;

    private TextView tv_title;
    private TextView tv_desc;
    private ImageView iv_icon;
    private ImageView iv_content;
    private Button bt_install;
    private LinearLayout ll_fbad;
    private LinearLayout ll_taboola;
    private TaboolaWidget taboola;

    /**
     * Null until loadFbAd runs, so it stays null whenever the control check in onCreate is false;
     * onDestroy tests for that before destroying it.
     */
    private NativeAd nativeAd;

    private void initData() {
        // Only ever turns the switch on; a missing or false preference leaves the switch in its
        // layout default.
        if (ShareprefrenceUtil.newInstance(this).getBoolean("smartlock")) {
            mswbtn.setChecked(true);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_smartlocksetting);
        mswbtn = (SwitchButton) findViewById(R.id.btn_set_setsmartlock);

        // 返回键
        findViewById(R.id.iv_clear_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SysUtils.finish(SmartLockSettingActivity.this);
            }
        });

        // The preference write and the service start or stop happen together, so the saved flag
        // and whether McService was asked to run follow each toggle.
        mswbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) { // 设置打开
                    ShareprefrenceUtil.newInstance(SmartLockSettingActivity.this).putBoolean("smartlock", true);
                    startService(new Intent(SmartLockSettingActivity.this, McService.class));
                } else { // 设置关闭
                    ShareprefrenceUtil.newInstance(SmartLockSettingActivity.this).putBoolean("smartlock", false);
                    stopService(new Intent(SmartLockSettingActivity.this, McService.class));
                }
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_fb_title);
        tv_desc = (TextView) findViewById(R.id.tv_fb_desc);
        iv_icon = (ImageView) findViewById(R.id.iv_fb_icon);
        iv_content = (ImageView) findViewById(R.id.iv_fb_content);
        bt_install = (Button) findViewById(R.id.bt_fb_install);
        ll_fbad = (LinearLayout) findViewById(R.id.ll_fb);
        ll_taboola = (LinearLayout) findViewById(R.id.ll_taboola);
        taboola = (TaboolaWidget) findViewById(R.id.taboola_widget);
    }

    private void loadFbAd() {
        nativeAd = new NativeAd(this, Constants.FB_AD_UNII_ID2);
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("test", "fb_setting_smartlock_err:" + adError.getErrorMessage());
                loadTaboola();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("test", "fb_dropped_ok:" + ad);
                // The ad block is made visible before the guard below. The guard returns when the
                // callback is for another ad object or when the icon or its URL is null.
                ll_fbad.setVisibility(View.VISIBLE);
                if (ad != nativeAd || nativeAd.getAdIcon() == null || nativeAd.getAdIcon().getUrl() == null) {
                    return;
                }
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ll_fb_ad_choices);
                // Inserted at index 0 so the AdChoices view sits first in its container.
                AdChoicesView adChoicesView = new AdChoicesView(SmartLockSettingActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView, 0);
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iv_icon);
                NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), iv_content);
                tv_title.setText(nativeAd.getAdTitle());
                tv_desc.setText(nativeAd.getAdSubtitle());
                // Only the install button is registered, so that button is the ad's clickable
                // view.
                nativeAd.registerViewForInteraction(bt_install);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click on the ad also switches the area to Taboola, hiding the Facebook block.
                loadTaboola();
            }

        });

        nativeAd.loadAd();
    }

    private void loadTaboola() {
        // Hides the Facebook block and shows the Taboola container before fetching, since this
        // runs both as the load-error fallback and after an ad click.
        ll_fbad.setVisibility(View.GONE);
        ll_taboola.setVisibility(View.VISIBLE);
        taboola.setEventListener(new WidgetEventListener() {

            @Override
            public void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int height) {
            }

            @Override
            public boolean taboolaViewItemClickHandler(String url, boolean isOrganic) {
                return true;
            }
        });
        taboola.setAdListener(new WidgetAdListener() {

            @Override
            public void onTaboolaDidReceiveAd(TaboolaWidget view) {
            }

            @Override
            public void onTaboolaDidFailAd(String errorMessage) {
            }
        });
        taboola.fetchContent();
    }

    private void test() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.prinovio.cooler.g", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData uses mswbtn, which is only assigned in
        // initView.
        initView();
        initData();

        // The ad is requested only when this control is enabled; otherwise the ad views keep their
        // layout visibility and nativeAd stays null.
        if (ControlSDK.getEnabledByID(Constants.CONTROL_SMART_LOCK)) {
            loadFbAd();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through SysUtils.finish like the on-screen back icon, and returning true stops
        // the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SysUtils.finish(SmartLockSettingActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
