/*
 * Builds lists of running user apps as TaskBean entries and ends them through
 * ActivityManager.killBackgroundProcesses. getAllRunningTaskInfos picks a source by SDK level: a
 * usage-stats query of recent use, the AndroidProcesses process list, or ActivityManager's
 * running-process list. It falls back to another source when the first yields nothing. The kill
 * methods read available memory before and after and report the gain in a BoostInfo. TaskDao links
 * the two halves: killing a task list stores each task's last-use time, and the usage-stats lister
 * skips packages whose last-use time still equals the stored one. getRamInfo computes a
 * used-memory percentage, and the private Process class parses toolbox ps rows for the shell kill
 * path.
 */
package com.prinovio.pcooler.utils.killprocess;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.prinovio.pcooler.bean.TaskBean;
import com.prinovio.pcooler.bean.TaskDbbean;
import com.prinovio.pcooler.dao.TaskDao;
import com.prinovio.pcooler.utils.PointLogUtils;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskUtil {

    /**
     * String.matches needs the whole user field to fit: "u", digits, "_a", digits. So names such
     * as "root" or "system" fail, and only per-app users pass.
     */
    private static final String APP_ID_PATTERN = "u\\d+_a\\d+";
    static String TAG = "TaskUtil";


    /**
     * Each returned TaskBean carries the label, the icon, the last-use timestamp and a set check
     * flag. Its memory size is the byte length of the installed APK at sourceDir, not process
     * memory. The result may be empty but is never null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<TaskBean> getAllRunningTaskByUsageStatsManager(Context context) {

        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // One timestamp bounds the window: with time 1,000,000 the query covers 990,000 to
        // 1,000,000 ms.
        long time = System.currentTimeMillis();
        List<TaskBean> tasks = new ArrayList<TaskBean>();
        TaskDao taskdao = new TaskDao(context);
        PackageManager pm2 = context.getPackageManager();

        // With INTERVAL_BEST the system chooses the bucket length, so one package can come back in
        // several UsageStats entries. Without usage access granted, the list is empty and so is
        // the result.
        List<UsageStats> list = mUsageStatsManager.queryUsageStats((UsageStatsManager.INTERVAL_BEST), time - 1000 * 10, time);
        Log.e("test", "list.size()==" + list.size());
        // 取得最近10秒内使用过的非系统应用
        if (list.size() > 0) {
            List<String> pkg = new ArrayList<>();

            for (UsageStats samp : list) {

                // A null row means no kill has stored a time for this package yet, so the package
                // is not skipped on that ground.
                TaskDbbean task = taskdao.selecttime(samp.getPackageName());
                // 跳过自身以及上次清理后未再使用的应用
                if (!samp.getPackageName().equals(context.getPackageName()) && !pkg.contains(samp.getPackageName()) && (task == null || task.getLasttime() != samp.getLastTimeStamp())) {
                    try {
                        PackageInfo packageInfo = pm2.getPackageInfo(samp.getPackageName(), 0);
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            TaskBean taskInfo = new TaskBean();
                            taskInfo.setName("" + packageInfo.applicationInfo.loadLabel(pm2));
                            taskInfo.setPackName(packageInfo.packageName);

                            taskInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm2));
                            taskInfo.setLastTime(samp.getLastTimeStamp());
                            String sourceDir = packageInfo.applicationInfo.sourceDir;
                            // File.length gives 0 for a path that does not exist, so such an entry
                            // is listed with size 0.
                            long fsize = new File(sourceDir).length();

                            taskInfo.setMemSize(fsize);
                            taskInfo.setCheck(true);
                            tasks.add(taskInfo);
                            // Recording the package here makes any later entry for the same
                            // package fail the pkg.contains test.
                            pkg.add(taskInfo.getPackName());

                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }

            }
            Log.e("test", "pkg:" + pkg.size());
        }
        Log.e("test", "datassize=====" + tasks.size());

        return tasks;
    }


    /**
     * Android N and later use only the usage-stats query. From 5.1 up to N, the AndroidProcesses
     * list is tried first and usage stats are used when it is empty. Older releases try
     * ActivityManager's process list and fall back to AndroidProcesses. None of the called methods
     * returns null, so every branch yields a list.
     */
    public static List<TaskBean> getAllRunningTaskInfos(Context context) {
        List<TaskBean> list;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list = getAllRunningTaskByUsageStatsManager(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            list = getAllRunningTaskInfosnew1(context);
            if (list.size() == 0) {
                list = getAllRunningTaskByUsageStatsManager(context);
            }
        } else {
            list = getAllRunningTaskInfosold(context);
            if (list.size() == 0) {
                list = getAllRunningTaskInfosnew1(context);
            }
        }
        // Only when every tried source gave nothing is event 1001 passed to PointLogUtils with the
        // device model, SDK level and release string. The empty list is still returned.
        if (list.size() == 0) {
            PointLogUtils.PointSend(context, 1001, "手机型号: " + Build.MODEL + ",SDK版本:" + Build.VERSION.SDK + ",系统版本:" + Build.VERSION.RELEASE);

        }
        return list;
    }


    /**
     * Lists running app processes through AndroidProcesses and keeps only non-system apps other than
     * this one. Returns null, not an empty list, when no processes are found.
     */
    public static List<TaskBean> getAllRunningTaskInfosnew(Context context) {
        List<TaskBean> tasks = new ArrayList<TaskBean>();
        ActivityManager am = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<AndroidAppProcess> processes = AndroidProcesses
                .getRunningAppProcesses();
        // Built once per call, so each process lookup scans one snapshot of installed apps instead
        // of querying PackageManager per process.
        AppUtils appUtil = new AppUtils(context);
        if (!processes.isEmpty() && processes.size() != 0) {
            for (AndroidAppProcess appProcess : processes) {

                ApplicationInfo appInfo = appUtil
                        .getApplicationInfo(appProcess.name);

                // AppUtils matches exact process names, so a secondary process such as
                // "com.example:push" finds no app unless one declares that process name, and is
                // skipped. This app's own process is skipped too.
                if (appInfo == null
                        || context.getPackageName().equals(
                        appInfo.packageName)) {
                    continue;
                }
                TaskBean taskInfo = new TaskBean();
                taskInfo.setIcon(appInfo.loadIcon(pm));
                taskInfo.setName(appInfo.loadLabel(pm).toString());
                taskInfo.setPackName(appInfo.packageName);
                // One pid in gives a one-element array. dalvikPrivateDirty is in kB, so 2048
                // becomes 2,097,152 bytes.
                android.os.Debug.MemoryInfo memoryInfo[] = am
                        .getProcessMemoryInfo(new int[]{appProcess.pid});
                taskInfo.setMemSize(memoryInfo[0].dalvikPrivateDirty * 1024);
                taskInfo.setCheck(true);
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // 如果这个应用程序是系统程序则不添如到list中
                    taskInfo.setSystem(true);
                    continue;
                } else {
                    taskInfo.setSystem(false);
                }
                tasks.add(taskInfo);
            }
        } else {
            tasks = null;
        }

        return tasks;
    }

    /**
     * Same steps as getAllRunningTaskInfosnew, also through
     * com.jaredrummler.android.processes.AndroidProcesses. This method returns an empty list when
     * no processes are found, so that its callers can fall back.
     */
    public static List<TaskBean> getAllRunningTaskInfosnew1 (Context context) {
        List<TaskBean> tasks = new ArrayList<TaskBean>();
        ActivityManager am = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<AndroidAppProcess> processes = AndroidProcesses
                .getRunningAppProcesses();
        AppUtils appUtil = new AppUtils(context);
        if (!processes.isEmpty() && processes.size() != 0) {
            for (AndroidAppProcess appProcess : processes) {

                // Same exact-name lookup as in getAllRunningTaskInfosnew: a ':'-suffixed secondary
                // process normally finds no app and is skipped.
                ApplicationInfo appInfo = appUtil
                        .getApplicationInfo(appProcess.name);

                if (appInfo == null
                        || context.getPackageName().equals(
                        appInfo.packageName)) {
                    continue;
                }
                TaskBean taskInfo = new TaskBean();
                taskInfo.setIcon(appInfo.loadIcon(pm));
                taskInfo.setName(appInfo.loadLabel(pm).toString());
                taskInfo.setPackName(appInfo.packageName);
                android.os.Debug.MemoryInfo memoryInfo[] = am
                        .getProcessMemoryInfo(new int[]{appProcess.pid});
                // dalvikPrivateDirty in kB times 1024 gives the size in bytes.
                taskInfo.setMemSize(memoryInfo[0].dalvikPrivateDirty * 1024);
                taskInfo.setCheck(true);
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // 如果这个应用程序是系统程序则不添如到list中
                    taskInfo.setSystem(true);
                    continue;
                } else {
                    taskInfo.setSystem(false);
                }
                tasks.add(taskInfo);
            }
        }

        return tasks;
    }


    /**
     * 獲取正在运行的程式  5.1以前的
     */
    private static List<TaskBean> getAllRunningTaskInfosold(Context context) {
        List<TaskBean> processInfos = new ArrayList<TaskBean>();
        // 首先得到的activityManager对象
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 得到packagemanager对象
        PackageManager pm = context.getPackageManager();
        // 得到所有正在运行的进程
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
                .getRunningAppProcesses();
        System.out.println("runningAppProcesses:" + runningAppProcesses.size());
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            TaskBean processInfo = new TaskBean();

            String processName = info.processName;
            // Only a process named exactly like this app's package is skipped here; its ':'
            // sub-processes fail the package lookup below instead.
            if (context.getPackageName().equals(processName)) {
                continue;
            }
            processInfo.setPackName(processName);
            PackageInfo packageInfo;
            try {
                // The process name is used as the package name. "com.example" resolves, while
                // "com.example:remote" or a daemon name throws and the process is skipped by the
                // catch.
                packageInfo = pm.getPackageInfo(processName, 0);
            } catch (Exception e) {
                continue;
            }
            // One pid gives one MemoryInfo; its total private dirty size, in kB, times 1024 gives
            // bytes.
            android.os.Debug.MemoryInfo memoryInfo[] = am
                    .getProcessMemoryInfo(new int[]{info.pid});
            // 设置mem为正在运行的进程占用的内存
            processInfo.setMemSize(memoryInfo[0].getTotalPrivateDirty() * 1024);
            if (packageInfo != null) {
                processInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                processInfo.setName(packageInfo.applicationInfo.loadLabel(pm)
                        + "");
                processInfo.setCheck(true);
                // 判断是否系统进程，通过按位运算得出是不是系统进程
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    processInfo.setSystem(true);
                } else {
                    processInfo.setSystem(false);
                    // Only non-system entries reach the result; system ones get the flag set and
                    // are dropped.
                    processInfos.add(processInfo);
                }
            }

        }
        return processInfos;
    }

    /**
     * Available memory in bytes, as ActivityManager reports it at this moment.
     */
    private static long getAvailableMemory(Context ctx) {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    /**
     * Filled by getRamInfo: both sizes are in kB, and percent is the share of total memory in use,
     * truncated to an int.
     */
    public static class MemInfo {

        public int percent;
        // 可用内存
        public long availableMem;
        // 总内存
        public long totalMem;
    }

    /**
     * Returns null when /proc/meminfo cannot be read. The total comes from that file's first line
     * and the available figure from ActivityManager, converted so both are in kB.
     */
    public static MemInfo getRamInfo(Context context) {
        MemInfo meminfo = new MemInfo();
        context = context.getApplicationContext();
        FileReader f;
        String memtotalstr = null;
        try {
            f = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(f, 2048);
            // Only the first line is read, and it is expected to carry the MemTotal label.
            memtotalstr = br.readLine();
            // The substring starts at the label. Stripping every non-digit run below then turns
            // "MemTotal:  2048000 kB" into 2048000, the total in kB.
            memtotalstr = memtotalstr.substring(memtotalstr.indexOf("MemTotal:"));
            br.close();
            // 总内存
            meminfo.totalMem = Integer.parseInt(memtotalstr.replaceAll("\\D+",
                    ""));
            // availMem is in bytes; dividing by 1024 gives kB to match totalMem.
            meminfo.availableMem = getAvailableMemory(context) / 1024;
            // Example: a total of 2,000,000 kB with 500,000 kB available gives 1,500,000 * 100 /
            // 2,000,000 = 75.
            meminfo.percent = (int) ((float) ((meminfo.totalMem - meminfo.availableMem) * 100) / meminfo.totalMem);
        } catch (IOException e) {
            e.printStackTrace();
            meminfo = null;
        }
        return meminfo;
    }

    /**
     * Runs toolbox ps through Shell.SH and keeps only rows that parse and belong to app users. It
     * leaves out direct children of this process and the toolbox row of the listing itself.
     */
    private static List<Process> getRunningApps(Context context) {
        List<Process> processes = new ArrayList<>();

        List<String> psResult = Shell.SH.run("toolbox ps -p -P -x -c");

        int mypid = android.os.Process.myPid();

        for (String line : psResult) {
            // A row whose columns don't parse, such as a heading row with "PID" where a number is
            // expected, throws and is logged and skipped.
            try {
                Process process = new Process(line);

                // The ppid test drops processes this app started directly.
                if (process.user.matches(APP_ID_PATTERN) && process.ppid != mypid) {
                    if (!process.name.equals("toolbox"))
                        processes.add(process);
                }
            } catch (Exception e) {
                Log.d(TAG, "Failed parsing line " + line);
            }
        }
        return processes;
    }

    /**
     * Same parsing as getRunningApps, but every parsed row is kept, including system and own
     * processes.
     */
    private static List<Process> getRunningProcesses() {
        List<Process> processes = new ArrayList<>();

        List<String> psResult = Shell.SH.run("toolbox ps -p -P -x -c");

        for (String line : psResult) {
            try {
                Process process = new Process(line);
                processes.add(process);
            } catch (Exception e) {
                Log.d(TAG, "Failed parsing line " + line);
            }
        }

        return processes;
    }

    /**
     * releaseApp is a process count, and releasedMem is the gain in available memory in MB, which
     * is negative if available memory fell.
     */
    public static class BoostInfo {

        public int releaseApp;
        public long releasedMem;
    }

    /**
     * Kills without a task list: through the shell-listed processes on Lollipop and later, and
     * through ActivityManager's process list before that.
     */
    public static BoostInfo killRunningApp(Context context) {
        BoostInfo boostInfo = new BoostInfo();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("unused")
        int v = am.getRunningAppProcesses().size();
        ActivityManager.MemoryInfo info1 = new ActivityManager.MemoryInfo();
        // Snapshot taken before killing, compared with info2 afterwards.
        am.getMemoryInfo(info1);

        int killAppCount = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            killAppCount = killRunningAppWithShell(context);
        } else {
            killAppCount = killRunningAppWithApi(context);
        }
        ActivityManager.MemoryInfo info2 = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info2);
        // Bytes to MB: 800 MB available before and 900 MB after gives (943,718,400 - 838,860,800)
        // / 1024 / 1024 = 100.
        boostInfo.releasedMem = (info2.availMem - info1.availMem) / 1024 / 1024;
        boostInfo.releaseApp = killAppCount;
        return boostInfo;
    }

    public static BoostInfo killRunningApp(Context context, List<TaskBean> tasks) {
        BoostInfo boostInfo = new BoostInfo();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // v counts the running app processes before the kill and becomes releaseApp, so the
        // reported count is that figure and not the size of tasks.
        int v = am.getRunningAppProcesses().size();
        ActivityManager.MemoryInfo info1 = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info1);
        // Every task in the list is killed and its last-use time stored for the usage-stats
        // lister.
        killRunningAppWithShell(context, tasks);
        ActivityManager.MemoryInfo info2 = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info2);
        boostInfo.releasedMem = (info2.availMem - info1.availMem) / 1024 / 1024;
        boostInfo.releaseApp = v;
        return boostInfo;
    }

    /**
     * Asks ActivityManager to kill each listed process except this app and names starting with
     * "system", such as "system_server". It counts requests made, not processes confirmed ended.
     */
    private static int killRunningAppWithApi(Context context) {
        int killAppCount = 0;

        // 获取ActivityManager
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // 获取正在运行的进程列表
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager
                .getRunningAppProcesses();
        if (procList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
                if (!appProcess.processName.equals(context.getPackageName())
                        && !(appProcess.processName.startsWith("system"))) {
                    activityManager
                            .killBackgroundProcesses(appProcess.processName);
                    killAppCount++;
                }
            }
        }

        return killAppCount;
    }

    /**
     * Only tasks whose check flag is set are killed; nothing is counted or stored.
     */
    private static void killRunningAppWithApi(Context context, List<TaskBean> ts) {
        // 获取ActivityManager
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (TaskBean t : ts) {
            if (t.getisCheck()) {
                am.killBackgroundProcesses(t.getPackName());
            }
        }
    }

    private static int killRunningAppWithShell(Context context) {
        int killAppCount = 0;
        List<Process> apps = getRunningApps(context);
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = 0; i < apps.size(); i++) {
            Process appProcess = apps.get(i);
            if (appProcess.name.equals(context.getPackageName())) {
                continue;
            }
            // Only names beginning with "com." are passed to killBackgroundProcesses, yet the
            // count below grows for every other name too, so it counts listed processes rather
            // than kill requests.
            if (appProcess.name.startsWith("com.")) {
                activityManager
                        .killBackgroundProcesses(appProcess.name);
            }
            killAppCount++;
        }

        return killAppCount;
    }

    /**
     * Kills every task in the list; the check flag is not consulted here.
     */
    private static void killRunningAppWithShell(Context context,
                                                List<TaskBean> tasks) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<TaskBean> iterator = tasks.iterator();
        // The rows stored here are what getAllRunningTaskByUsageStatsManager reads back through
        // selecttime. The process-list methods in this class never call setLastTime.
        TaskDao taskdao = new TaskDao(context);
        while (iterator.hasNext()) {
            TaskBean task = iterator.next();
            activityManager
                    .killBackgroundProcesses(task.getPackName());
            // 记录清理时的最后使用时间，避免下次重复列出
            if (task.getLastTime() > 0) {
                taskdao.add(task.getPackName(), task.getLastTime());
            }


        }
    }

    /**
     * One row of toolbox ps output, with its columns parsed into fields. It is Parcelable so it
     * can be written to and rebuilt from a Parcel.
     */
    private static class Process implements Parcelable {

        public final int cpu;
        public final int niceness;
        public final String pc;
        public final String policy;
        public final int priority;
        public final int ppid;
        public final int realTimePriority;
        public final long rss;
        public final int schedulingPolicy;
        public final long systemTime;
        public final long userTime;
        public final long vsize;
        public final String wchan;

        public final int pid;
        public final String name;
        public final String user;
        public final String state;
        public final int uid;

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other shifts every later field.
         */
        private Process(Parcel in) {
            user = in.readString();
            uid = in.readInt();
            pid = in.readInt();
            ppid = in.readInt();
            vsize = in.readLong();
            rss = in.readLong();
            cpu = in.readInt();
            priority = in.readInt();
            niceness = in.readInt();
            realTimePriority = in.readInt();
            schedulingPolicy = in.readInt();
            policy = in.readString();
            wchan = in.readString();
            pc = in.readString();
            state = in.readString();
            name = in.readString();
            userTime = in.readLong();
            systemTime = in.readLong();
        }

        /**
         * Throws on a row with too few columns or a non-numeric number column, and the ps readers
         * catch that. Columns 0 to 9 are fixed; the rest depend on whether the policy column is
         * present.
         */
        private Process(String raw_process_info) throws Exception {
            String[] tokens = raw_process_info.split("\\s+");

            user = tokens[0];
            // uid is resolved from the user name rather than read from the row.
            uid = android.os.Process.getUidForName(user);

            pid = Integer.parseInt(tokens[1]);

            ppid = Integer.parseInt(tokens[2]);

            // sizes are reported in kB
            vsize = Integer.parseInt(tokens[3]) * 1024L;

            rss = Integer.parseInt(tokens[4]) * 1024L;

            cpu = Integer.parseInt(tokens[5]);

            priority = Integer.parseInt(tokens[6]);

            niceness = Integer.parseInt(tokens[7]);

            realTimePriority = Integer.parseInt(tokens[8]);

            schedulingPolicy = Integer.parseInt(tokens[9]);

            // 16 columns: the policy column is absent
            if (tokens.length == 16)
            {
                policy = "";
                wchan = tokens[10];
                pc = tokens[11];
                state = tokens[12];
                name = tokens[13];

                // A time token such as "(u:5," splits on ':' to "5,", loses the comma and becomes
                // 5 * 1000 = 5000; a token such as "s:3)" likewise gives 3000.
                userTime = Integer.parseInt(tokens[14].split(":")[1].replace(
                        ",", "")) * 1000;
                systemTime = Integer.parseInt(tokens[15].split(":")[1]
                        .replace(")", "")) * 1000;
            } else {
                // Any column count other than 16 takes this layout, with policy at index 10 and
                // every later column one place further right.
                policy = tokens[10];
                wchan = tokens[11];
                pc = tokens[12];
                state = tokens[13];
                name = tokens[14];

                userTime = Integer.parseInt(tokens[15].split(":")[1].replace(
                        ",", "")) * 1000;
                systemTime = Integer.parseInt(tokens[16].split(":")[1]
                        .replace(")", "")) * 1000;
            }
        }

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fails with NameNotFoundException before asking PackageManager when the user is not an
         * app user, since getPackageName then returns null.
         */
        public ApplicationInfo getApplicationInfo(Context ctx, int flags)
                throws NameNotFoundException {
            String packageName = getPackageName();
            if (packageName == null) {
                throw new NameNotFoundException(this.name
                        + " is not an application process");
            }

            PackageManager pm = ctx.getPackageManager();

            return pm.getApplicationInfo(packageName, flags);
        }

        /**
         * Same check as getApplicationInfo, followed by a PackageInfo lookup by the derived
         * package name.
         */
        public PackageInfo getPackageInfo(Context ctx, int flags)
                throws NameNotFoundException {
            String packageName = getPackageName();
            if (packageName == null) {
                throw new NameNotFoundException(this.name
                        + " is not an application process");
            }

            PackageManager pm = ctx.getPackageManager();

            return pm.getPackageInfo(packageName, flags);
        }

        /**
         * @return The package name associated with this process, or null if
         * the process is not an application process.
         */
        public String getPackageName() {
            // Only processes whose user looks like 'u0_a36' belong to
            // applications.
            if (!user.matches(APP_ID_PATTERN)) {
                return null;
            }

            // Strip the sub-process suffix after ':'.
            if (name.contains(":")) {
                // For example, "com.example:push" gives "com.example".
                return name.split(":")[0];
            }

            return name;
        }

        /**
         * Rebuilds instances through the Parcel constructor; newArray only allocates.
         */
        public static final Parcelable.Creator<Process> CREATOR = new Parcelable.Creator<Process>() {

            @Override
            public Process createFromParcel(Parcel source) {
                return new Process(source);
            }

            @Override
            public Process[] newArray(int size) {
                return new Process[size];
            }
        };

        /**
         * The write order must match the Parcel constructor's read order, field for field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(user);
            dest.writeInt(uid);
            dest.writeInt(pid);
            dest.writeInt(ppid);
            dest.writeLong(vsize);
            dest.writeLong(rss);
            dest.writeInt(cpu);
            dest.writeInt(priority);
            dest.writeInt(niceness);
            dest.writeInt(realTimePriority);
            dest.writeInt(schedulingPolicy);
            dest.writeString(policy);
            dest.writeString(wchan);
            dest.writeString(pc);
            dest.writeString(state);
            dest.writeString(name);
            dest.writeLong(userTime);
            dest.writeLong(systemTime);
        }
    }

}
