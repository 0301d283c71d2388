package com.prinovio.pcooler.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prinovio.pcooler.utils.PointLogUtils;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;

/**
 * Started by McApplication on every start: brings back the monitors the stored switches ask for
 * and sends the saved crash report.
 */
public class DyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ShareprefrenceUtil.newInstance(this).getBoolean("smartlock")) {
            startService(new Intent(this, McService.class));
        }
        if (ShareprefrenceUtil.newInstance(this).getBoolean("remind")) {
            startService(new Intent(this, TempMonitorService.class));
        }
        PointLogUtils.Reportlog(this);
        return super.onStartCommand(intent, flags, startId);
    }
}
