/*
 * Runs once per process start: copies ad and combo identifiers from string resources into static
 * Constants fields, installs the crash handler, initialises the Facebook SDK and the control SDK,
 * then starts DyService.
 */
package com.prinovio.pcooler.app;

import android.app.Application;
import android.content.Intent;

import com.prinovio.control.ControlSDK;
import com.prinovio.pcooler.R;
import com.prinovio.pcooler.services.DyService;
import com.prinovio.pcooler.utils.Constants;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class McApplication extends Application {


    /**
     * Must run before anything reads these Constants fields, which is why onCreate calls it first;
     * each field simply takes its matching string resource.
     */
    private void Firstinit()
    {
        Constants.COMBO_ID=getString(R.string.COMBO_ID);
        Constants.ADMOB_APP_ID=getString(R.string.ADMOB_APP_ID);
        Constants.FB_AD_UNII_ID1=getString(R.string.FB_AD_UNII_ID1);
        Constants.FB_AD_UNII_ID2=getString(R.string.FB_AD_UNII_ID2);
        Constants.FB_AD_UNII_ID3=getString(R.string.FB_AD_UNII_ID3);
        Constants.FB_AD_UNII_ID4=getString(R.string.FB_AD_UNII_ID4);
        Constants.FB_AD_UNII_ID5=getString(R.string.FB_AD_UNII_ID5);
        Constants.FB_AD_UNII_ID6=getString(R.string.FB_AD_UNII_ID6);
        Constants.FB_AD_UNII_ID7=getString(R.string.FB_AD_UNII_ID7);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Firstinit();
        CatchHandler catchHandler = CatchHandler.getInstance();
        catchHandler.init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        ControlSDK.init("YOUR_CONTROL_SDK_APP_ID", this);


        // Started from Application.onCreate, so the service is requested again every time the
        // process is created.
        startService(new Intent(this,DyService.class));
    }
}
