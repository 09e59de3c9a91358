/*
 * Sends GET requests and hands each result to an HttpBack on the MUtils handler. send builds the
 * query URL, enqueue runs it on HttpUtil's shared client, and deliver posts either onSuccess or
 * onFailure followed by onHttpOver. Every path goes through deliver, including a bad URL.
 */
package com.io.sylincom.bgsp.app.utils;

import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.network.ReqParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the params as a GET query. The result reaches HttpBack on the main thread: onSuccess(body)
 * for HTTP 2xx, otherwise onFailure(code, message) ("-1" when no answer came), then onHttpOver.
 */
public class NetUtils {

    /**
     * Lazily created singleton; getNetUtils is synchronized, so only one instance is made.
     */
    private static NetUtils netUtils;

    public static synchronized NetUtils getNetUtils() {
        if (netUtils == null) {
            netUtils = new NetUtils();
        }
        return netUtils;
    }

    public void send(String url, ReqParams params, HttpBack<String> back) {
        // A null or unparseable URL sends nothing and reports "-1" through deliver.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(back, false, "-1", "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                // addQueryParameter percent-encodes keys and values; a null value is sent as an
                // empty value, so the key still appears.
                builder.addQueryParameter(e.getKey(), value(e.getValue()));
            }
        }
        enqueue(new Request.Builder().url(builder.build()).build(), back);
    }

    static String value(String s) {
        return s == null ? "" : s;
    }

    /** Runs request on the shared client and hands the outcome to back on the main thread. */
    static void enqueue(Request request, final HttpBack<String> back) {
        HttpUtil.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(back, false, "-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status is checked and inside the try, so an
                    // error while reading it becomes a "-1" failure.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(back, true, null, body);
                    } else {
                        // For a non-2xx answer the body is dropped and back gets the HTTP code and
                        // reason phrase.
                        deliver(back, false, String.valueOf(response.code()), response.message());
                    }
                } catch (IOException e) {
                    deliver(back, false, "-1", String.valueOf(e.getMessage()));
                } finally {
                    // Closed in finally, so the connection is released whichever branch ran.
                    response.close();
                }
            }
        });
    }

    static void deliver(final HttpBack<String> back, final boolean ok, final String code, final String text) {
        // A null back means nothing is posted, and onHttpOver does not run either.
        if (back == null) {
            return;
        }
        // Posted to the MUtils handler, so back never runs on the OkHttp thread.
        MUtils.getMUtils().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ok) {
                        back.onSuccess(text);
                    } else {
                        back.onFailure(code, text);
                    }
                } finally {
                    // In finally, so onHttpOver runs even if onSuccess or onFailure throws.
                    back.onHttpOver();
                }
            }
        });
    }
}
