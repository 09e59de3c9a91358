/*
 * Turns a ReqParams into one POST request and passes it with the callback to NetUtils.enqueue; the
 * one shared instance comes from getNetUtils. The file pass runs before the field pass because its
 * count decides which builder the fields go into, and so which body is sent.
 */
package com.io.sylincom.bgsp.app.utils;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.network.ReqParams;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the params as a POST form, or multipart when files are attached (each file under its
 * key). The answer reaches HttpBack on the main thread through NetUtils.enqueue.
 */
public class NetUtilsPost {

    /**
     * Every file part is sent with this generic binary type, whatever the file holds.
     */
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static NetUtilsPost netUtils;

    public static synchronized NetUtilsPost getNetUtils() {
        if (netUtils == null) {
            netUtils = new NetUtilsPost();
        }
        return netUtils;
    }

    public void send(String url, ReqParams params, HttpBack<String> back) {
        // A null params leaves both maps null, so the request carries an empty form body.
        Map<String, String> fields = params == null ? null : params.getParams();
        Map<String, List<File>> files = params == null ? null : params.getFiles();
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int fileCount = 0;
        if (files != null) {
            for (Map.Entry<String, List<File>> e : files.entrySet()) {
                // A key mapped to a null or empty list adds no part and leaves fileCount
                // unchanged.
                if (e.getValue() == null) continue;
                for (File f : e.getValue()) {
                    mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(OCTET, f));
                    fileCount++;
                }
            }
        }
        FormBody.Builder fb = new FormBody.Builder();
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                // Example: one file under "img" plus field "id" gives a multipart body with two
                // parts; with no files, "id" goes into a url-encoded form instead.
                if (fileCount > 0) {
                    mb.addFormDataPart(e.getKey(), NetUtils.value(e.getValue()));
                } else {
                    fb.add(e.getKey(), NetUtils.value(e.getValue()));
                }
            }
        }
        RequestBody body = fileCount > 0 ? mb.build() : fb.build();
        NetUtils.enqueue(new Request.Builder().url(url).post(body).build(), back);
    }
}
