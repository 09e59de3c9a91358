/*
 * Hosts a full-screen WebView that shows the remote history-track page ("历史轨迹") for the signed-in
 * user. Before the page loads, synCookies copies the stored token and imei into cookies for that
 * page's URL. While the page loads, a progress bar follows the load. If the main document fails to
 * load, an error panel replaces the content. Back navigation walks the WebView's history before
 * the activity finishes. onDestroy empties the WebView, detaches it and destroys it, then nulls
 * the field.
 */
package com.io.sylincom.bgsp.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 历史轨迹
 */
@ContentView(R.layout.activity_webview)
public class CalendarUI2 extends BaseUI {

    /**
     * Updated by onProgressChanged; it is hidden once progress reaches 100.
     */
    private ProgressBar progressBar;
    /**
     * Set to null in onDestroy after the WebView is destroyed, so code that runs later must check
     * it first.
     */
    private WebView main_web;
    WebSettings mWebSettings;
    private LinearLayout ll_error;

    private TextView tv_error;

    private FrameLayout fl_content;

    /**
     * Goes back through in-page history one step at a time and finishes the activity only when no
     * earlier page is left.
     */
    @Override
    protected void back() {
        if (main_web.canGoBack()) {
            main_web.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void setControlBasis() {
        initView();
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        setTitleleft("历史轨迹");
        leftsetImageback();
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        main_web = (WebView) findViewById(R.id.mWebview);

        fl_content = findViewById(R.id.fl_content);
        ll_error = findViewById(R.id.ll_error);
        tv_error = findViewById(R.id.tv_error);

        // The content frame starts visible and the error panel hidden; onReceivedError is the only
        // place that swaps them.
        fl_content.setVisibility(View.VISIBLE);
        ll_error.setVisibility(View.GONE);

        mWebSettings = main_web.getSettings();
        // Scripts and DOM storage are turned on for the loaded page, and zoom controls are
        // enabled.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);

        // Cookies are written before loadUrl so that the first request to the page already carries
        // token and imei.
        this.synCookies(this);
        // Exposes this activity's annotated methods to page scripts under the JavaScript name
        // "android".
        this.main_web.addJavascriptInterface(this, "android");
        this.main_web.loadUrl("https://www.iot-portal.example:38081/#/app/historicalTraces");

        main_web.setWebViewClient(new WebViewClient() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images or scripts are ignored; only a failed
                // main document switches to the error panel.
                if (!request.isForMainFrame()) return;
                ll_error.setVisibility(View.VISIBLE);
                fl_content.setVisibility(View.GONE);
                // The message asks the user to check the network or says the page can't be found,
                // and appends the WebView's numeric error code.
                tv_error.setText("请检查您的网络是否连接" + "\n" + "或者页面已无法找到" + "\n" + "错误码:" + error.getErrorCode());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }
        });

        main_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, 40 shows the bar at 40 and 100 hides it; the bar shows again if a
                // later load reports less than 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
    }

    @Override
    public void onLoadOver() {

    }

    /**
     * 同步cookies
     */
    public void synCookies(Context context) {
        // Before Lollipop, CookieSyncManager must exist before cookies are changed and synced;
        // newer versions persist through flush instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);

        // Session cookies are cleared before the new values are set. The call used depends on the
        // platform version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
        } else {
            cookieManager.removeSessionCookies(null);
        }

        // Each cookie is a single name=value pair built from the value saved under that key in
        // SpUtil.
        String tokenCookie = "token=" + SpUtil.getInstance().getStringValue("token");
        String imeiCookie = "imei=" + SpUtil.getInstance().getStringValue("imei");

        // Both cookies are set on the same page URL as separate calls, because setCookie takes one
        // cookie string at a time.
        cookieManager.setCookie("https://www.iot-portal.example:38081/#/app/historicalTraces", tokenCookie);// 指定要修改的cookies
        cookieManager.setCookie("https://www.iot-portal.example:38081/#/app/historicalTraces", imeiCookie);// 指定要修改的cookies

        // Writes the cookie changes to storage: sync on old versions and flush on newer ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }

    }

    /**
     * Behaves like back(): the hardware back key also steps through web history before it closes
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (main_web.canGoBack()) {
            main_web.goBack();//返回上个页面
        } else {
            this.finish();
        }
    }


    @Override
    protected void PersonalInformation() {
    }

    @Override
    protected void menu() {
    }

    @Override
    protected void onDestroy() {
        if (main_web != null) {
            // Loads an empty page and clears history to stop the current content before teardown.
            main_web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            main_web.clearHistory();

            // The WebView is removed from its parent before destroy(), because a WebView should
            // not be destroyed while it is still attached to a window.
            ViewGroup parent = (ViewGroup) main_web.getParent();
            parent.removeView(main_web);

            main_web.destroy();
            // Nulling the field makes the guard above skip teardown if onDestroy runs again.
            main_web = null;

        }
        super.onDestroy();
    }

    @Override
    protected void prepareData() {

    }

}
