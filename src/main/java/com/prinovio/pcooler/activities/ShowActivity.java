/*
 * Shows a static screen from the activity_show layout; the back icon and the hardware back key
 * both close it through SysUtils.finish.
 */
package com.prinovio.pcooler.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.SysUtils;

public class ShowActivity extends Activity {

    private ImageView mback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        findViewById(R.id.iv_show_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SysUtils.finish(ShowActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SysUtils.finish(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
