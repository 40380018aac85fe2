/*
 * Full-screen browser pane for one web app: newInstance packs the title and URL into the
 * arguments. onViewCreated configures the MessageWebView, installs the page and chrome clients,
 * wires the bar and swipe refresh, then loads the URL. Page loads drive the progress bar, and
 * scrolling hides or shows the bar and allows pull-to-refresh only at the top. File inputs in
 * pages open a system chooser whose result comes back through onActivityResult, and the pending
 * upload callback is the state those two methods share.
 */
package com.nordedex.facebooklite.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordedex.facebooklite.App;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.helper.MessageWebView;
import com.nordedex.facebooklite.videocall.MessageActivity;
import com.nordedex.facebooklite.videocall.PermissionUtil;

import java.util.HashSet;
import java.util.Set;

public class WebViewFragment extends Fragment {
    /**
     * Root view kept from onCreateView; initBottom and setupRefresh look up their widgets in it.
     */
    private View view;
    private ProgressBar mProgress;
    private MessageWebView webView;
    private SwipeRefreshLayout mRefresh;
    private AppCompatActivity activity;
    /**
     * The page's file-input callback that is waiting for a chooser result; at most one is held,
     * and it is set to null once answered.
     */
    private ValueCallback<Uri[]> uploadMessage;

    public static WebViewFragment newInstance(String title, String url) {

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to AppCompatActivity, so it must be one or the cast throws; the
        // reference serves the WebView, the bar buttons and permission checks.
        activity = (AppCompatActivity) getActivity();
        App.get().sendTracker(getClass());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(com.ezl.messenger.videocall.R.id.webView);
        mProgress = view.findViewById(com.ezl.messenger.videocall.R.id.process);
        // Settings and clients are installed before loadUrl so the first load already uses them.
        // setupRefresh runs after loadUrl, and mRefresh is first used by WebView callbacks that
        // arrive later on the main thread.
        setupWebView();
        setupWebClient();
        webView.setActivity(activity);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initBottom();
        webView.loadUrl(getArguments().getString("url"));
        setupRefresh();
    }

    private void setupRefresh() {
        mRefresh = view.findViewById(com.ezl.messenger.videocall.R.id.refresh_layout);
        mRefresh.setColorSchemeResources(R.color.colorPrimary);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    private void initBottom() {
        final View toolbar = view.findViewById(R.id.toolbar);
        TextView tvTile =  view.findViewById(R.id.tvTitle);
        tvTile.setText(getArguments().getString("title"));
        view.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        view.findViewById(R.id.btnForward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
        webView.setOnScrollListen(new MessageWebView.OnScrollListen() {
            @Override
            public void onScrollUp() {
                // Scrolling up moves the bar down by its own height, out of view, and scrolling
                // down returns it to 0.
                toolbar.animate().translationY(toolbar.getHeight()).start();
            }

            @Override
            public void onScrollDown() {
                toolbar.animate().translationY(0).start();
            }

            @Override
            public void onTop(boolean flag) {
                // Pull-to-refresh is enabled only while onTop reports true, so a downward swipe
                // inside a scrolled page scrolls it instead of reloading.
                mRefresh.setEnabled(flag);
            }
        });

    }

    private void setupWebClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clears the refresh spinner as soon as any load starts, whether from a swipe or
                // from navigation; the progress bar then shows until onPageFinished hides it.
                mRefresh.setRefreshing(false);
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is passed straight to the bar.
                mProgress.setProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Without write-storage permission, the permission is requested and false is
                // returned, so no chooser opens for this attempt and the user has to use the file
                // input again.
                if (!PermissionUtil.isWriteStorePermissionsGranted(activity)) {
                    Set<String> permission = new HashSet<>();
                    permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    PermissionUtil.askPermissions(activity, permission, 101);
                    return false;
                }
                // An older callback still waiting is answered with null, which ends that request
                // as cancelled, before the new one is stored.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;

                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent = fileChooserParams.createIntent();
                }
                try {
                    // This request code is the one onActivityResult checks.
                    startActivityForResult(intent, MessageActivity.REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // If no app can handle the chooser intent, the stored callback is dropped and
                    // false is returned, leaving the request to the WebView.
                    uploadMessage = null;
                    Toast.makeText(activity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays pages out at their declared width and zooms out
        // to fit; zoom is pinch only, since the on-screen controls are hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowContentAccess ( true );
        // URLs that isMobile rejects get a fixed desktop browser user agent string, so those sites
        // see a desktop browser; matched URLs keep the WebView default.
        if(!SocialAppManager.get.isMobile(getArguments().getString("url"))){
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, media may start playing without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only when the manifest marks the app
            // debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, third-party cookies must be allowed per WebView, and this one
            // allows them.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are ignored, and so is a result that arrives with no
        // callback waiting.
        if (requestCode != MessageActivity.REQUEST_SELECT_FILE) {
            return;
        }
        if (uploadMessage == null) {
            return;
        }
        // parseResult gives null for a cancelled or failed pick, and the callback receives that
        // null, which ends the page's request with no files.
        Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
        uploadMessage.onReceiveValue(results);
        uploadMessage = null;
    }
}
