/*
 * Shows the privacy policy page from LICENSE_URL in a WebView with JavaScript and geolocation
 * enabled. Links followed inside the page load in the same WebView. Geolocation prompts are
 * answered at once: allowed only when the requesting origin has the same scheme, host and port as
 * LICENSE_URL, and never retained.
 */
package com.io.sylincom.bgsp.app.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.io.sylincom.bgsp.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_license)
public class WebLicenseActivity extends BaseUI {

    private static final String LICENSE_URL = "https://app.example:38081/license.html";

    @ViewInject(R.id.webView)
    private WebView webView;
    private SharedPreferences mSharedPreferences;


    @Override
    protected void back(){
        finish();
    }

    @Override
    protected void setControlBasis() {
        mSharedPreferences = WebLicenseActivity.this.getSharedPreferences("jszx_receive_messages", MODE_PRIVATE);
        setTitleleft("隐私政策");
        leftsetImageback();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The third argument false means the answer is not remembered, so each later
                // request is checked again.
                callback.invoke(origin, isLicenseOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(LICENSE_URL);

    }

    private static boolean isLicenseOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri license = Uri.parse(LICENSE_URL);
        return license.getScheme().equalsIgnoreCase(requested.getScheme())
                && license.getHost().equalsIgnoreCase(requested.getHost())
                && license.getPort() == requested.getPort();
    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void PersonalInformation() {

    }

    @Override
    protected void menu() {

    }

    @Override
    public void onLoadOver() {

    }


}
