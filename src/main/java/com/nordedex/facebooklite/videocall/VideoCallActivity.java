/*
 * Loads the call URL from the "url" extra into a web view locked to portrait. Like the message
 * screen, it grants page permission requests only to origins that Utils.isFB accepts and marks
 * console messages as handled. It has no file chooser, toolbar or page-load hooks, and it sends
 * its own fixed user-agent string. Settings are applied before loadUrl, so the first request
 * already uses the user agent and cookie policy set below.
 */
package com.nordedex.facebooklite.videocall;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.nordedex.facebooklite.App;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.helper.Utils;

public class VideoCallActivity extends AppCompatActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from the portrait request is ignored, and the activity goes on in
            // whatever orientation it has.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_video_call);
        setupWebView();
        App.get().sendTracker(getClass());
    }

    private void setupWebView() {
        // The view id comes from the com.ezl.messenger.videocall R class, not this app's R.
        mWebView = findViewById(com.ezl.messenger.videocall.R.id.webView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Grant the requested resources to Facebook pages
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                VideoCallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void run() {
                        Uri origin = request.getOrigin();
                        // A null origin is denied, as is any origin that Utils.isFB rejects.
                        if (origin != null && Utils.isFB(origin.toString())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so page console output goes no
                // further.
                return true;
            }
        });
        // Setting even an empty WebViewClient keeps link navigation inside this web view instead
        // of handing it to an outside browser.
        mWebView.setWebViewClient(new WebViewClient() {
        });
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setWebViewSettings();
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowContentAccess(true);
        // This user-agent string decides what the site returns for the call page, and it differs
        // from the one MessageActivity sends.
        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 12_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/12.0 Mobile/15E148 Safari/604.1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets call audio and video start without a user gesture, from API 17.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is enabled only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted for this web view from API 21; older versions keep
            // the platform default.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
    }
}
