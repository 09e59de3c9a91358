/*
 * Shows a non-cancellable dialog with the version name and update text; the positive button starts
 * download, which opens a horizontal progress dialog and enqueues a GET on HttpUtil's client. The
 * response callback runs on OkHttp's thread, so save writes the file there, while every UI change
 * (progress, dismiss, install, failure toast) is posted through mHandler to the main looper. The
 * file is update.apk in the app's external files directory, or in its cache directory when that is
 * unavailable, and install exposes it through FileProvider under AUTHORITY.
 */
package com.io.sylincom.bgsp.app.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Offers a new version; on yes downloads the apk with a progress dialog and hands it to the
 * package installer.
 */
public class UpdateManager {

    /**
     * Must equal a FileProvider authority registered for this app; otherwise getUriForFile throws
     * and install shows its toast.
     */
    static final String AUTHORITY = "com.io.sylincom.bgsp.app.fileprovider";

    private final Context mContext;
    private final String versionName;
    private final String updateContent;
    private final String appUrl;
    /**
     * Bound to the main looper so runnables posted from the download thread touch dialogs on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created only in download; fail checks it for null because a bad URL fails before this dialog
     * exists.
     */
    private ProgressDialog mProgress;

    public UpdateManager(Context context, String versionName, String updateContent, String appUrl) {
        this.mContext = context;
        this.versionName = versionName;
        this.updateContent = updateContent;
        this.appUrl = appUrl;
    }

    public void checkUpdateInfo() {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + (versionName == null ? "" : versionName))
                .setMessage(updateContent)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void download() {
        Request request;
        // A null or unparsable appUrl makes the builder throw; that case ends in the failure toast
        // without opening the progress dialog.
        try {
            request = new Request.Builder().url(appUrl).build();
        } catch (RuntimeException e) {
            fail();
            return;
        }
        mProgress = new ProgressDialog(mContext);
        mProgress.setTitle("正在下载新版本");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMax(100);
        mProgress.setCancelable(false);
        mProgress.show();
        File dir = mContext.getExternalFilesDir(null);
        final File apk = new File(dir != null ? dir : mContext.getCacheDir(), "update.apk");
        HttpUtil.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // save returns only after the whole body is on disk, so install is scheduled
                    // only for a complete file.
                    save(response, apk);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.dismiss();
                            install(apk);
                        }
                    });
                } catch (IOException e) {
                    // The half-written file is removed before the failure toast.
                    apk.delete();
                    fail();
                } finally {
                    // Closing in finally releases the response whether save finished or threw.
                    response.close();
                }
            }
        });
    }

    /** Writes the body to apk on the OkHttp thread, posting the percentage as it goes. */
    private void save(Response response, File apk) throws IOException {
        ResponseBody body = response.body();
        // A non-2xx status or a missing body becomes an IOException, so onResponse's catch handles
        // it like a network failure.
        if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
        long total = body.contentLength();
        long done = 0;
        int shown = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // Example: 4096000 bytes in total and 1024000 done gives 25; an unknown length
                // (-1) keeps the bar at 0.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Posting only when the whole percentage changes sends roughly one message per
                // percent instead of one per 8 KB read.
                if (percent != shown) {
                    shown = percent;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setProgress(percent);
                        }
                    });
                }
            }
        }
    }

    private void install(File apk) {
        try {
            Uri uri = FileProvider.getUriForFile(mContext, AUTHORITY, apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
            // installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(mContext, "无法安装新版本", Toast.LENGTH_SHORT).show();
        }
    }

    private void fail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null) mProgress.dismiss();
                Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
