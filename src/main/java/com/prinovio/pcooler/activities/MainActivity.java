/*
 * Shows the device temperature in the unit the user picked, the used-memory share as a ring, a
 * cool-down button and a menu of other screens. The unit flag mTempType is read from preferences
 * in onResume, which runs after onCreate and on every return, and both the chart's temperature
 * callback and the cool-down click convert ºC to ºF when it is true. So a unit changed in Settings
 * shows as soon as this screen comes back. Back is handled by SysUtils.finish rather than the
 * default handling.
 */
package com.prinovio.pcooler.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.utils.MemoryUtil;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.SysUtils;
import com.prinovio.pcooler.utils.TempUtil;
import com.prinovio.pcooler.view.CircleProgressView;
import com.prinovio.pcooler.view.CornerListView;
import com.prinovio.pcooler.view.CusTextView;
import com.prinovio.pcooler.view.DrawChart;
import com.prinovio.pcooler.view.RateDialog;

/**
 * Launcher: the temperature and its chart, the memory ring, the cool-down button and the menu.
 */
public class MainActivity extends Activity {

    private CusTextView tv_main_temp;
    private DrawChart mDrawChart;
    private CircleProgressView mProgressView;
    private Button btn_main_cool;
    private CornerListView mListView;
    /**
     * True means Fahrenheit; a missing "temptype" key reads as false, so Celsius is the default.
     */
    private boolean mTempType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tv_main_temp = (CusTextView) findViewById(R.id.tv_main_temp);
        mDrawChart = (DrawChart) findViewById(R.id.main_drawchart);
        mProgressView = (CircleProgressView) findViewById(R.id.main_progress);
        btn_main_cool = (Button) findViewById(R.id.btn_main_cool);
        mListView = (CornerListView) findViewById(R.id.list_main_menu);

        // The chart reports its reading in ºC; Fahrenheit is ºC × 1.8 + 32.
        mDrawChart.setonNoticeTempChangeListeners(new DrawChart.NoticeTempChangeListeners() {
            @Override
            public void refresh(String temp) {
                if (mTempType) {
                    // Example: "36.6" gives 36.6 × 1.8 + 32 = 97.88, and the int cast truncates it
                    // to 97.
                    tv_main_temp.setText((int) (Float.parseFloat(temp) * 1.8f + 32) + getString(R.string.Fahrenheit));
                } else {
                    // In Celsius the chart's string is shown unchanged, with no rounding.
                    tv_main_temp.setText(temp + getString(R.string.celsius));
                }
            }
        });

        // The memory ring is set only here, so it does not change when the screen is resumed.
        mProgressView.setProgress(MemoryUtil.getUsedPercentValue(this));

        btn_main_cool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // in the chosen unit, as CheckResultActivity reads it
                int temp = TempUtil.getCurrentTemp(MainActivity.this);
                // Example: 40 ºC gives 40 × 1.8 + 32 = 104 when Fahrenheit is chosen; otherwise 40
                // is passed as is.
                bundle.putInt("temp", mTempType ? (int) (temp * 1.8f + 32) : temp);
                SysUtils.startActivity(MainActivity.this, CheckActivity.class, bundle);
            }
        });

        // Rows follow the order of the main_menu array.
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.main_menu)));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case must stay in step with the order of main_menu; a position with no case
                // does nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MainActivity.this, SmartLockSettingActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(MainActivity.this, ShowActivity.class));
                        break;
                    case 4:
                        // Position 4 opens the rating dialog in place rather than starting another
                        // activity.
                        new RateDialog(MainActivity.this).builder().setPositiveButton(true, null)
                                .setNegativeButton(true, null).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A unit chosen in Settings shows on return.
        mTempType = ShareprefrenceUtil.newInstance(this).getBoolean("temptype");
        // The chart is given the same flag, so its own display follows the chosen unit.
        mDrawChart.SetTempType(mTempType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SysUtils.finish(this);
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
