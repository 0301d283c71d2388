package com.prinovio.pcooler.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CPUUtil {

    /**
     * One sample of the cpu line of /proc/stat: {total jiffies, idle jiffies (idle + iowait)}.
     * {0, 0} when the file cannot be read.
     */
    public static long[] readCpu() {
        long[] sample = new long[]{0, 0};
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/stat"));
            // cpu  user nice system idle iowait irq softirq steal ...
            String[] toks = br.readLine().trim().split("\\s+");
            br.close();
            for (int i = 1; i < toks.length && i <= 8; i++) {
                sample[0] += Long.parseLong(toks[i]);
            }
            sample[1] = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sample;
    }

    /**
     * Busy percent (0 to 100) between two samples of readCpu.
     */
    public static int cpuUsageRate(long[] before, long[] after) {
        long total = after[0] - before[0];
        long idle = after[1] - before[1];
        if (total <= 0) {
            return 0;
        }
        return (int) ((total - idle) * 100 / total);
    }
}
