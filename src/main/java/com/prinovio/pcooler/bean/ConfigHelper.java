/*
 * Shares the result of the running-app scan across callers through one instance. loadData runs
 * TaskUtil's scan on a new thread, then posts to the main looper, where mList is replaced and the
 * callback is told the count. getList returns whatever the last finished scan stored, and an empty
 * list before any scan ends.
 */
package com.prinovio.pcooler.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prinovio.pcooler.utils.killprocess.TaskUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last scan's list. loadData scans off the main thread and calls back on it.
 */
public class ConfigHelper {

    private static ConfigHelper mInstance;
    private Context mContext;
    private List<TaskBean> mList = new ArrayList<TaskBean>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ScanInterFace {
        void ScanFinishi(int size);
    }

    public static synchronized ConfigHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConfigHelper();
        }
        // Callers pass the application context, so this keeps the current one.
        mInstance.mContext = context;
        return mInstance;
    }

    public void loadData(final ScanInterFace scanInterFace) {
        // Captured now, so a later getInstance call with another context does not change what this
        // scan uses.
        final Context context = mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<TaskBean> list = TaskUtil.getAllRunningTaskInfos(context);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the callback runs, so the callback can already read the new
                        // list through getList; when scans overlap, the one that posts last wins.
                        mList = list;
                        scanInterFace.ScanFinishi(list.size());
                    }
                });
            }
        }).start();
    }

    public List<TaskBean> getList() {
        return mList;
    }
}
