/*
 * Builds the JSON body of a feedback request from the user token, the app's package name, the text
 * and the email.
 */
package com.prinovio.pcooler.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The feedback request's body.
     */
    public static String getGetFeelBackJson(Context context, String content, String email, String userToken) {
        JSONObject jo = new JSONObject();
        try {
            // With org.json, a null value removes its key, so a null content or email leaves that
            // key out.
            jo.put("user_token", userToken);
            jo.put("package", context.getPackageName());
            jo.put("content", content);
            jo.put("email", email);
        } catch (JSONException e) {
            // On an exception the keys already put stay, and the partial JSON is still returned.
            e.printStackTrace();
        }
        return jo.toString();
    }
}
