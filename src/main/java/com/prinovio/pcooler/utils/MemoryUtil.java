/*
 * Reports RAM figures: available memory from ActivityManager, total memory from the first line of
 * /proc/meminfo converted from kilobytes to bytes, and a used percentage that combines the two.
 */
package com.prinovio.pcooler.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {

	/**
	 * 获取可用内存
	 * @param context
     * @return
     */
	public static long getAvailMemSize(Context context) {
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return mi.availMem;
	}

	/**
	 * 获取总内存
	 *
	 * @return
	 */
	public static long getTotalMemory() {

		long initial_memory = 0;

		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String line = br.readLine();
			if (line != null) {
				// Strips letters, colons and spaces, so "MemTotal:  3891204 kB" becomes "3891204",
				// then multiplies by 1024 to get bytes.
				initial_memory = Long.parseLong(line.replaceAll("[a-z]|[A-Z]|:| ", "").trim()) * 1024;
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return initial_memory;
	}

	/**
	 * 获取总共内存大小
	 * @param context
     * @return
     */
	public static long getTotalMemory(Context context) {
		long mTotalMem = 0;
		String path = "/proc/meminfo";
		String firstLine = null;
		int totalRam = 0;

		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader bfReader = new BufferedReader(fileReader, 8192);
			firstLine = bfReader.readLine();

			// Splitting on whitespace puts the number in parts[1]; the loop logs each part, using
			// the whole line as the tag.
			String[] parts = firstLine.split("\\s+");
			for (String num : parts) {
				Log.i(firstLine, num + "\t");
			}

			totalRam = Integer.parseInt(parts[1]);

			// 换算单位为：B
			mTotalMem = totalRam * 1024L;
			bfReader.close();
		} catch (IOException e) {

		}

		return mTotalMem;
	}

	/**
	 * use percent
	 * @param context
     * @return
     */
	public static int getUsedPercentValue(Context context) {

		try{
			long totalMemorySize = getTotalMemory();

			long availableSize = getAvailMemSize(context);

			// The used share is truncated: a total of 4,000,000,000 with 1,000,000,000 available
			// gives 75. Any exception returns 60 instead.
			int percent = (int) (((float) (totalMemorySize - availableSize) / totalMemorySize) * 100);

			return percent;

		}catch (Exception e){
			e.printStackTrace();
		}
		return 60;
	}
}
