package com.prinovio.pcooler.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception (time and stack trace) to
 * <external storage>/Android/data/<package>/catch/report.log, which PointLogUtils.Reportlog
 * sends, then hands it on to the handler that was there before.
 */
public class CatchHandler implements Thread.UncaughtExceptionHandler {

    private static CatchHandler mInstance = new CatchHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CatchHandler() {
    }

    public static CatchHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // Already installed (a second init in the same process): keep the original previous handler.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/catch/");
            dir.mkdirs();
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "report.log")));
            pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            ex.printStackTrace(pw);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
