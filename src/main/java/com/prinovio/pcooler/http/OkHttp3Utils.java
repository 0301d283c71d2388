/*
 * Holds one OkHttpClient, made lazily by getInstance, and uses it to post JSON without blocking.
 * doPost builds a request typed application/json with UTF-8, adds any headers given, enqueues it,
 * and passes the result to NetCallback together with the caller's requestId, so one callback
 * object can tell its requests apart.
 */
package com.prinovio.pcooler.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One OkHttpClient for the app. Callbacks run on OkHttp's thread.
 */
public class OkHttp3Utils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttp3Utils mInstance;
    /**
     * A single client shares its connection pool and threads across all calls.
     */
    private OkHttpClient mClient = new OkHttpClient();

    public static synchronized OkHttp3Utils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OkHttp3Utils();
        }
        return mInstance;
    }

    /**
     * Posts the JSON without blocking; 200 gives onSuccess(requestId, body), anything else or a
     * failure gives onFailure(requestId, message).
     */
    public void doPost(String url, Map<String, String> headers, String json, final NetCallback callback, final int requestId) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        // Null headers adds none; addHeader keeps repeated names rather than replacing them.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(requestId, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only exactly 200 counts as success; for example a 404 reaches onFailure as "404
                // Not Found" with the server's message.
                if (response.code() == 200) {
                    // string() reads the whole body into memory and closes it.
                    callback.onSuccess(requestId, response.body().string());
                } else {
                    callback.onFailure(requestId, response.code() + " " + response.message());
                    // Closing the unread response releases its connection.
                    response.close();
                }
            }
        });
    }
}
