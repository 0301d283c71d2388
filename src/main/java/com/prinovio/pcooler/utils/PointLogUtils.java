/*
 * Posts statistic events to a fixed HTTPS endpoint as JSON objects with "code" and "msg" fields,
 * using the OkHttp3Utils instance. PointSend sends a code and message supplied by the caller.
 * Reportlog reads a report.log file under the app's external data folder and sends its whole text
 * with a fixed code. Both only log the response code and body through L, and return nothing to the
 * caller.
 */
package com.prinovio.pcooler.utils;

import android.content.Context;
import android.os.Environment;

import com.prinovio.pcooler.http.NetCallback;
import com.prinovio.pcooler.http.OkHttp3Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PointLogUtils {

	/**
	 * Sends a statistics point with the given code and message.
	 */
	public static void PointSend(Context context, final int type, String content) {

		// If a put fails, the exception is only logged and the post still goes out with whichever
		// fields were set.
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", type);
			jo.put("msg", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttp3Utils.getInstance(context).doPost(
				"https://api.stats.example:20160/sdk/app/pointstatistic", null,
				jo.toString(), new NetCallback() {

					@Override
					public void onFailure(int code, String content) {
						super.onFailure(code, content);
						// On failure, the code followed by ":" is used as the log tag and the
						// response content as the message.
						L.e(code + ":", content);
					}

					@Override
					public void onSuccess(int code, String content) {
						super.onSuccess(code, content);
						L.i(code + ":", content);
					}

				}, 33331);

	}
	
		/**
		 * Looks for report.log under the external storage root in Android/data/<package>/catch/.
		 * Nothing happens when the file is absent. The file is left in place after sending, so the
		 * next call sends the same content again.
		 */
		public static void Reportlog(Context context) {
			String marketLogPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/catch/";
			File file1 = new File(marketLogPath + "report.log");
			L.d("test", file1.toString());
			if (file1.exists()) {
				StringBuilder sb = new StringBuilder();
				String str;
				JSONObject jo = new JSONObject();
				try {
					FileReader fr = new FileReader(file1);
					BufferedReader br = new BufferedReader(fr);

					while ((str = br.readLine()) != null) {
						// Each line is re-terminated with '\n', which keeps the line breaks in the
						// message and adds one after the last line.
						sb.append(str).append('\n');
					}
					br.close();
					jo.put("code", 10000);
					jo.put("msg", sb.toString());
					
					OkHttp3Utils.getInstance(context).doPost(
							"https://api.stats.example:20160/sdk/app/pointstatistic", null,
							jo.toString(), new NetCallback() {

								@Override
								public void onFailure(int code, String content) {
									super.onFailure(code, content);
									L.e(code + ":", content);
								}

								@Override
								public void onSuccess(int code, String content) {
									super.onSuccess(code, content);
									L.i(code + ":", content);
								}

							}, 33331);
					
				} catch (Exception e) {
					// Any read or JSON error skips the post completely, because the post call is
					// inside this try.
					e.printStackTrace();
				}

			}
		}
}
