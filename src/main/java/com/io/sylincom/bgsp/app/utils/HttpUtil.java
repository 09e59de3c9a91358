package com.io.sylincom.bgsp.app.utils;

import com.io.sylincom.bgsp.app.ui.BaseUI;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OkHttp helper: one shared client for the whole app.
 */
public class HttpUtil {

    private static OkHttpClient client;

    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * POSTs json as application/json to url. The callback runs on an OkHttp thread.
     */
    public static void sendOkHttpRequest(String json, String url, Callback callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(BaseUI.JSON, json == null ? "" : json)).build();
        getClient().newCall(request).enqueue(callback);
    }
}
