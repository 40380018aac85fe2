/*
 * Opens the conversation URL from the "url" extra in the app's web view and adds voice and video
 * call buttons. onCreate reads the URL and extracts a numeric peer id from it with getUid before
 * setting up the web view and toolbar, so the id is ready before any button is pressed. When all
 * runtime permissions are granted, the call buttons open VideoCallActivity on a call URL built
 * from that id. File uploads from the page go through onShowFileChooser, which holds the page's
 * callback in uploadMessage until onActivityResult returns the chosen files. The toolbar shows
 * only while the page is on a URL that Utils.isFB rejects.
 */
package com.nordedex.facebooklite.videocall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.nordedex.facebooklite.App;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.ads.MyAdmobController;
import com.nordedex.facebooklite.helper.Help;
import com.nordedex.facebooklite.helper.LoadingInterface;
import com.nordedex.facebooklite.helper.MessageWebView;
import com.nordedex.facebooklite.helper.Utils;
import com.nordedex.facebooklite.setting.Setting;

import java.util.HashSet;
import java.util.Set;

public class MessageActivity extends AppCompatActivity {
    /**
     * Request code that links the file chooser's result in onActivityResult back to the pending
     * uploadMessage.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private MessageWebView mWebView;
    private View mToolbar;
    private String url;
    private String uid;
    /**
     * The page's pending file-upload callback. At most one is held, and it is cleared after each
     * answer so it is never answered twice.
     */
    private ValueCallback<Uri[]> uploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        // The theme has to be set before setContentView for the inflated layout to use it.
        if (Setting.get.get(this, Setting.Value.DARK_MODE)) {
            setTheme(R.style.DarkTime);
        }
        setContentView(R.layout.activity_message);
        url = getIntent().getStringExtra("url");
        // getUid reads url, so it must come after url is assigned above.
        uid = getUid();
        setupWebView();
        setupToolBar();
        App.get().sendTracker(getClass());
    }

    private void askPermissions() {
        PermissionUtil.askPermissions(this, PermissionUtil.getNotGrantedPermissions(this), 10001);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyAdmobController.showQCBanner(this);
    }

    private void setupWebView() {
        // The view id comes from the com.ezl.messenger.videocall R class, not this app's R.
        mWebView = findViewById(com.ezl.messenger.videocall.R.id.webView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Grant the requested resources to Facebook pages
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                MessageActivity.this.runOnUiThread(new Runnable() {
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

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Without write-storage permission, the permission is requested under code 101 and
                // false is returned, meaning no chooser was shown; the page has to start the
                // upload again once permission is granted.
                if (!PermissionUtil.isWriteStorePermissionsGranted(MessageActivity.this)) {
                    Set<String> disallowedPermissions = new HashSet<>();
                    disallowedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    PermissionUtil.askPermissions(MessageActivity.this, disallowedPermissions, 101);
                    return false;
                }
                // A callback left from an earlier chooser is answered with null (no files) before
                // the new one replaces it, so no earlier request is left waiting.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // createIntent builds the picker intent from the page's accepted types and
                    // options; it exists only from API 21.
                    intent = fileChooserParams.createIntent();
                }
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // When no app can pick files, the callback is dropped and false returned, so
                    // the page is told no chooser opened.
                    uploadMessage = null;
                    Toast.makeText(MessageActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so page console output goes no
                // further.
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Help.GET.onStart(mWebView);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Help.GET.onFinish(mWebView);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // doUpdateVisitedHistory fires on each navigation, so the toolbar switches as the
                // page moves between URLs: visible for URLs that Utils.isFB rejects, gone for
                // those it accepts.
                if (!Utils.isFB(url)) {
                    mToolbar.setVisibility(View.VISIBLE);
                } else {
                    mToolbar.setVisibility(View.GONE);
                }

            }
        });
        mWebView.setActivity(this);
        LoadingInterface.attach(mWebView);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setWebViewSettings();
        // Loading comes last, so the clients and settings above are all in place for the first
        // page.
        mWebView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSettings() {
        WebSettings webSettings = mWebView.getSettings();
        // Automatic image loading is turned off when the LOAD_IMAGE flag is true; when it is
        // false, the web view's default is kept.
        if (Setting.get.get(this, Setting.Value.LOAD_IMAGE)) {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowContentAccess(true);
        // Sends a fixed user-agent string instead of the web view's own, which decides what the
        // site returns; the call screen uses a different one.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page audio and video start without a user gesture, from API 17.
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

    private void setupToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        // In dark mode the four toolbar controls are painted black to match the dark theme.
        if (Setting.get.get(this, Setting.Value.DARK_MODE)) {
            findViewById(R.id.btnBack).setBackgroundColor(Color.parseColor("#000000"));
            findViewById(R.id.view).setBackgroundColor(Color.parseColor("#000000"));
            findViewById(R.id.btnCall).setBackgroundColor(Color.parseColor("#000000"));
            findViewById(R.id.btnVideoCall).setBackgroundColor(Color.parseColor("#000000"));
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without every permission, only the missing ones are requested under code 10001
                // and no call opens; the button has to be pressed again afterwards.
                if (!PermissionUtil.isAllPermissionsGranted(MessageActivity.this)) {
                    askPermissions();
                } else {
                    // Both call buttons build the same call URL from the getUid peer id; only
                    // initialize_video differs, false here for voice and true for video. When
                    // getUid found no digits, peer_id is left empty.
                    startActivity(new Intent(MessageActivity.this, VideoCallActivity.class).putExtra("url", "https://www.facebook.com/videocall/incall/?peer_id=" + uid + "&initialize_video=false"));
                }
            }
        });
        findViewById(R.id.btnVideoCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtil.isAllPermissionsGranted(MessageActivity.this)) {
                    askPermissions();
                } else {
                    startActivity(new Intent(MessageActivity.this, VideoCallActivity.class).putExtra("url", "https://www.facebook.com/videocall/incall/?peer_id=" + uid + "&initialize_video=true"));
                }
            }
        });
    }

    // Takes the digits, at most 15, after "cid.c." or, failing that, after "tid="; none without either
    private String getUid() {
        // For "...cid.c.123456&x" the scan starts just past the 6-character marker and stops at
        // "&", giving "123456"; for "...tid=42x" it gives "42"; with neither marker the start is
        // url.length(), so the substring is empty.
        int index = url.indexOf("cid.c.");
        if (index == -1) {
            index = url.indexOf("tid=");
            index = index == -1 ? url.length() : index + 4;
        } else {
            index += 6;
        }
        int end = index;
        while (end < Math.min(index + 15, url.length()) && Character.isDigit(url.charAt(end))) end++;
        return url.substring(index, end);
    }

    @Override
    @RequiresApi(21)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes, or with no pending callback, are ignored. Otherwise
        // parseResult turns the result into a Uri array, null when the user cancelled, and the
        // callback is released.
        if (requestCode != REQUEST_SELECT_FILE) return;
        if (uploadMessage == null) return;
        uploadMessage.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        uploadMessage = null;
    }
}
