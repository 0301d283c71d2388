/*
 * Keeps one receiver registered for screen and battery broadcasts while the service lives. Battery
 * updates become a temperature, a percentage and a charging status, written to static Constants
 * fields for other code to read. A screen-off event opens SmartLockActivity. On destroy the
 * receiver is dropped, and the service restarts itself when the smartlock preference is on.
 */
package com.prinovio.pcooler.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.prinovio.pcooler.activities.SmartLockActivity;
import com.prinovio.pcooler.utils.Constants;
import com.prinovio.pcooler.utils.L;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;

public class McService extends Service {
    private int temp;
    private int status;
    private String dianliang;

    /**
     * Registered in onCreate and unregistered in onDestroy; it tests the action string for each
     * broadcast, so screen-on only reaches the first log line.
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d("mc", "intent===" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                int tempture = intent.getIntExtra("temperature", 0);
                // The extra is in tenths of a degree, and integer division gives whole degrees:
                // 372 becomes 37.
                temp = tempture / 10;
                L.d("mc", "temp=" + temp);
                Constants.BATTRYTEMP=temp;

                int dianl = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                // Level over scale as a truncated percentage: level 45 of scale 50 gives 90.
                int battry = (int) (((float) dianl / scale) * 100);
                Constants.BATTRYNUM=battry;
                dianliang = "电量：" + battry + "%";
                L.d("mc", "dianliang=" + dianliang);

                status = intent.getIntExtra("status", 1);
//                1 表示未知状态
//
//                2 充电中
//
//                3 放电中
//
//                4 未充电
//
//                5 充满
                String strStatus = "未知状态";
                // Maps status onto Constants.BATTRYSTATUS: charging gives 1 and full gives 2,
                // while discharging and any unlisted value give 0. Not-charging (4) leaves the
                // previous value in place.
                switch (status) {

                    case 3:
                        Constants.BATTRYSTATUS=0;
                        strStatus = "放电中……";
                        break;

                    case 4:

                        strStatus = "未充电";

                        break;





                    case 2: {
                        strStatus = "充电中……";
                        Constants.BATTRYSTATUS=1;
                        break;
                    }

                    case 5: {
                        strStatus = "充电完成";
                        Constants.BATTRYSTATUS=2;
                        break;
                    }
                    default:
                        Constants.BATTRYSTATUS=0;
                        break;

                }

                L.d("mc", "strStatus=" + strStatus);
            }


            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Intent i = new Intent(McService.this, SmartLockActivity.class);
                // A service is not an activity context, so starting an activity from it needs the
                // new-task flag.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                McService.this.startActivity(i);
            }


        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {

        // The receiver goes with this instance; with smartlock on, the service starts itself
        // again and the new instance registers its own.
        unregisterReceiver(mBatteryReceiver);
        if (ShareprefrenceUtil.newInstance(McService.this).getBoolean("smartlock")) {
            Intent reintent = new Intent(this, McService.class);
            this.startService(reintent);
        }

        super.onDestroy();
    }
}
