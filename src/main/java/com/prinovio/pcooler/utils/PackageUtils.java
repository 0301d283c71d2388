/*
 * Records the APK file size of each installed non-system package and saves the results in a file
 * named info.dat in the app's private files directory. The file holds a JSON object that maps each
 * package name to a byte length. SaveAppMenInfosToFile gets the list from getAllAppMenInfos,
 * builds the object and passes its text to JsonToFile. GetAppMenInfosByPackName reads the same
 * file back through GetAppMenInfosFromFile and looks up one package. A save must run first, or
 * every lookup returns 0.
 */
package com.prinovio.pcooler.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prinovio.pcooler.bean.AppMenInfoBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtils {

	/**
	 * Returns true when there are no non-system packages, because nothing is written and ret keeps
	 * its starting value. Returns false only when a JSON put or the file write fails.
	 */
	public static boolean SaveAppMenInfosToFile(Context context) {
		boolean ret = true;
		List<AppMenInfoBean> list = getAllAppMenInfos(context);
		JSONObject jo = new JSONObject();
		try {
			if (list.size() > 0) {
				Iterator<AppMenInfoBean> it = list.iterator();
				while (it.hasNext()) {
					AppMenInfoBean temp = it.next();
					jo.put(temp.getPackName(), temp.getMenSize());
				}
				// Each save replaces the whole file, so packages removed since the last save drop
				// out of it.
				ret = JsonToFile(context, "info.dat", jo.toString());
			}
		} catch (JSONException je) {
			ret = false;
			je.printStackTrace();
		}

		return ret;
	}

	/**
	 * Deletes any existing file and writes content as a single string through FileWriter, which
	 * uses the platform default charset. On an IOException it returns false, and the file may then
	 * be missing or only partly written.
	 */
	private static boolean JsonToFile(Context context, String fileName,
			String content) {
		boolean ret = true;
		try {
			String path = context.getFilesDir().getPath() + File.separator
					+ fileName;
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.mkdirs();
			}
			if (file.exists()) {
				file.delete();
			}
			FileWriter outFile = new FileWriter(file);
			outFile.write(content);
			outFile.flush();
			outFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;

	}

	/**
	 * Builds one bean per installed package and sets its size to File.length of the APK at
	 * sourceDir. File.length gives 0 when the path cannot be read. A package is skipped when the
	 * FLAG_SYSTEM bit is set in its flags.
	 */
	public static List<AppMenInfoBean> getAllAppMenInfos(Context context) {
		List<AppMenInfoBean> ret = new ArrayList<AppMenInfoBean>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> info = pm.getInstalledPackages(0);

		for (PackageInfo ai : info) {
			AppMenInfoBean temp = new AppMenInfoBean();
			temp.setPackName(ai.packageName);
			String sourceDir = ai.applicationInfo.sourceDir;
			File file = new File(sourceDir);
			// The value is in bytes on disk: a 12,345,678-byte APK stores 12345678.
			Long menSize = file.length();
			temp.setMenSize(menSize);

			/*
			 * 判断是否系统自带程序
			 */
			if ((ai.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == android.content.pm.ApplicationInfo.FLAG_SYSTEM) {
				/*
				 * 系统程序，do nothing
				 */
			} else {
				ret.add(temp);
			}
		}

		return ret;
	}

	/**
	 * Returns 0 in three cases. The file is missing, so the empty text makes the JSONObject
	 * constructor throw, and the exception is swallowed. The package is absent. Or its value
	 * cannot be read as a long.
	 */
	public static long GetAppMenInfosByPackName(Context context, String packageName) {
		long ret = 0L;
		String json = GetAppMenInfosFromFile(context);
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.has(packageName)) {
				ret = jo.getLong(packageName);
			}
		} catch (JSONException je) {

		}
		return ret;
	}

	/**
	 * Joins the lines without separators, which works for the single-line JSON that JsonToFile
	 * writes. Errors are only logged, so the result can be empty or partial.
	 */
	private static String GetAppMenInfosFromFile(Context context) {
		StringBuilder ret = new StringBuilder();

		String path = context.getFilesDir().getPath() + File.separator
				+ "info.dat";
		File file = new File(path);
		try {
			if (file.exists()) {
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferedreader = new BufferedReader(fileReader);
				String temp;
				while ((temp = bufferedreader.readLine()) != null) {
					ret.append(temp);
				}
				bufferedreader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret.toString();
	}
}
