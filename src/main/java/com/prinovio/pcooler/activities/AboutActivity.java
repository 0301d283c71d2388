/*
 * Shows the app's version name on an about screen and closes it through SysUtils.finish, whether
 * the user taps the back arrow or presses the hardware back key.
 */
package com.prinovio.pcooler.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.SysUtils;

public class AboutActivity extends Activity {

    private ImageView mback;
    private TextView tv_version;
    PackageManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.iv_about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.finish(AboutActivity.this);
            }
        });
        tv_version = (TextView) findViewById(R.id.tv_about_version);

        manager = getPackageManager();
        try {
            // Flags 0 asks for no extra package details, since only versionName is read; if the
            // lookup fails, the stack trace is printed and the version text keeps whatever the
            // layout gave it.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            tv_version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so Activity's own back handling does not run as
        // well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SysUtils.finish(AboutActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
