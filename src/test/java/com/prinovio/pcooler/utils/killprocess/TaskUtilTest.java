/*
 * Runs TaskUtil with three Robolectric shadows in place: ShadowSh answers the ps command with set
 * rows, ShadowProcesses returns a set process list, and ShadowAm reports memory from the pid. The
 * rows and the process list sit in static fields that each test fills before calling TaskUtil. The
 * killprocess package and the process library are instrumented so that the shadows apply to calls
 * made from inside them.
 */
package com.prinovio.pcooler.utils.killprocess;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Parcel;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.prinovio.pcooler.bean.TaskBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * TaskUtil over a phone's `toolbox ps -p -P -x -c` rows, running app processes and their
 * memory, which the shadows below give (this host has no toolbox, no Android processes, and
 * Robolectric reports no process memory).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.prinovio.pcooler.utils.killprocess", "com.jaredrummler.android.processes"},
        shadows = {TaskUtilTest.ShadowSh.class, TaskUtilTest.ShadowProcesses.class, TaskUtilTest.ShadowAm.class})
public class TaskUtilTest {

    @Implements(Shell.SH.class)
    public static class ShadowSh {
        /**
         * Filled by each test before TaskUtil runs.
         */
        static List<String> sPs;

        @Implementation
        public static List<String> run(String command) {
            // Any command other than the ps command gets an empty list.
            return command.equals("toolbox ps -p -P -x -c") ? sPs : new ArrayList<String>();
        }
    }

    @Implements(AndroidProcesses.class)
    public static class ShadowProcesses {
        static List<AndroidAppProcess> sApps;

        @Implementation
        public static List<AndroidAppProcess> getRunningAppProcesses() {
            return sApps;
        }
    }

    /** pid * 100 kB each. */
    @Implements(ActivityManager.class)
    public static class ShadowAm extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only the first pid is used; pid 11 gives 1100.
            info.dalvikPrivateDirty = pids[0] * 100;
            return new Debug.MemoryInfo[]{info};
        }
    }

    // ps rows without and with the policy (PCY) column
    private static final String ROW = " 1024 512 0 20 0 0 0 SyS_epoll_ 00000000 S ";
    // Besides the CPU value, this row differs from ROW by "fg" before WCHAN, which moves the name
    // one column to the right.
    private static final String PCY_ROW = " 1024 512 1 20 0 0 0 fg SyS_epoll_ 00000000 S ";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void killRunningAppOverPsRows() {
        // The test process gets pid 4242, which is the parent pid in com.child.of.me's row.
        ShadowProcess.setPid(4242);
        ShadowSh.sPs = Arrays.asList("USER PID PPID VSIZE RSS CPU PRIO NICE RTPRI SCHED PCY WCHAN PC NAME",
                "root 1 0" + ROW + "/init (u:1, s:2)",
                "u0_a10 2001 300" + PCY_ROW + "com.other.app (u:12, s:3)",
                "u0_a11 2002 300" + ROW + "org.third (u:0, s:0)",
                "u0_a12 2003 300" + PCY_ROW + "com.prinovio.pcooler (u:5, s:1)",
                "u0_a13 2004 300" + ROW + "toolbox (u:0, s:0)",
                "u0_a14 2005 4242" + PCY_ROW + "com.child.of.me (u:0, s:0)");
        TaskUtil.BoostInfo info = TaskUtil.killRunningApp(mApp);
        // both column layouts parsed; counted: com.other.app and org.third; only com. names are killed
        assertEquals(2, info.releaseApp);
        assertEquals(0, info.releasedMem);
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses. Of the
        // com. names, the app's own package and the row whose parent is this process are neither
        // counted nor killed.
        assertEquals("com.other.app", shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    // Installs name with flags unless flags is negative. It then builds an AndroidAppProcess from
    // a parcel holding the name, the pid, a zero byte and 10000 + pid, written in the order the
    // CREATOR reads them back.
    private AndroidAppProcess app(String name, int pid, int flags) {
        if (flags >= 0) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = name;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pi.applicationInfo.processName = name;
            pi.applicationInfo.flags = flags;
            shadowOf(mApp.getPackageManager()).installPackage(pi);
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeInt(pid);
        parcel.writeByte((byte) 0);
        parcel.writeInt(10000 + pid);
        parcel.setDataPosition(0);
        return AndroidAppProcess.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void processListScan() {
        ShadowProcesses.sApps = Arrays.asList(app("com.user.app", 11, 0), app("com.system.app", 12, ApplicationInfo.FLAG_SYSTEM),
                app(mApp.getPackageName(), 13, -1), app("com.not.installed", 14, -1));
        // Only com.user.app is kept: the system app, the app itself and the package that is not
        // installed are all skipped.
        List<TaskBean> tasks = TaskUtil.getAllRunningTaskInfosnew1(mApp);
        assertEquals(1, tasks.size());
        assertEquals("com.user.app", tasks.get(0).getPackName());
        // Pid 11 gives 11 * 100 = 1100 from ShadowAm, which is reported as 1100 * 1024.
        assertEquals(1100 * 1024, tasks.get(0).getMemSize());
        // none: an empty list, with which API 22-23 and older phones fall back
        ShadowProcesses.sApps = new ArrayList<AndroidAppProcess>();
        for (int sdk : new int[]{Build.VERSION_CODES.M, Build.VERSION_CODES.LOLLIPOP}) {
            // SDK_INT is set by reflection so that the M and LOLLIPOP branches each run with no
            // processes.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            assertTrue(TaskUtil.getAllRunningTaskInfos(mApp).isEmpty());
        }
    }
}
