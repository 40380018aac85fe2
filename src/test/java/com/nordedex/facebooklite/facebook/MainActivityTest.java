/*
 * Drives MainActivity under Robolectric and checks how it wires its FbWebView. It covers which URL
 * each launch and each bottom-bar button loads, how page callbacks move the progress view and the
 * refresh layout, and how scrolling hides the fab. It also checks how back walks the history, how
 * full-screen video trades places with the page, and how dark mode keeps the page hidden until its
 * styling script reports back. No page is really fetched, so many tests call the web view client's
 * callbacks directly through the shadow. Results are read from the last loaded URL and the
 * invocation counters.
 */
package com.nordedex.facebooklite.facebook;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.helper.FbWebView;
import com.nordedex.facebooklite.helper.FbWebViewListen;
import com.nordedex.facebooklite.setting.Setting;
import com.nordedex.facebooklite.setting.SettingBottomFragment;
import com.nordedex.facebooklite.videocall.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * setup runs create, start and resume, so the first URL is already loaded when this returns. A
     * null intent stands for a plain launch.
     */
    private MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static FbWebView webView(MainActivity main) {
        return main.findViewById(R.id.webView);
    }

    @Test
    public void loadsTheSiteOrTheGivenAddress() {
        // With no data, the site root is loaded. With a data URI, that exact address is loaded
        // instead.
        assertEquals(MainActivity.FACEBOOK_COM, shadowOf(webView(open(null))).getLastLoadedUrl());
        MainActivity messages = open(new Intent().setData(Uri.parse("https://touch.facebook.com/messages/")));
        assertEquals("https://touch.facebook.com/messages/", shadowOf(webView(messages)).getLastLoadedUrl());
    }

    @Test
    public void bottomBarLoadsEachSection() {
        MainActivity main = open(null);
        FbWebView webView = webView(main);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        main.findViewById(R.id.btnFeed).performClick();
        // The first three sections are matched by a marker inside the loaded URL; messages and
        // notifications are matched by their whole address.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("feed_jewel"));
        main.findViewById(R.id.btnFriend).performClick();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("requests_jewel"));
        main.findViewById(R.id.btnSearch).performClick();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("search_jewel"));
        main.findViewById(R.id.btnMessenger).performClick();
        assertEquals("https://touch.facebook.com/messages/", shadowOf(webView).getLastLoadedUrl());
        main.findViewById(R.id.btnNotification).performClick();
        assertEquals("https://touch.facebook.com/notifications/", shadowOf(webView).getLastLoadedUrl());
        main.findViewById(R.id.btnMenu).performClick();
        // The menu button finishes the activity instead of loading a page.
        assertTrue(main.isFinishing());
    }

    @Test
    public void fabOpensTheSettingsSheet() {
        MainActivity main = open(null);
        main.findViewById(R.id.fab).performClick();
        // The sheet arrives through a fragment transaction, which commits only when the main
        // looper runs.
        idle(100);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof SettingBottomFragment);
    }

    @Test
    public void pageLoadsDriveProgressAndRefresh() throws Exception {
        MainActivity main = open(null);
        FbWebView webView = webView(main);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // Refreshing is set by hand so the next step can show that onPageStarted clears it.
        refresh.setRefreshing(true);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, MainActivity.FACEBOOK_COM, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.process).getVisibility());
        assertFalse(refresh.isRefreshing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.FACEBOOK_COM);
        assertEquals(View.GONE, main.findViewById(R.id.process).getVisibility());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, MainActivity.FACEBOOK_COM, null);
        // An error reported mid-load hides the progress view even though onPageFinished never
        // comes.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", MainActivity.FACEBOOK_COM);
        assertEquals(View.GONE, main.findViewById(R.id.process).getVisibility());

        // The reload count is read first because setup may already have counted reloads. The pull
        // must add exactly one.
        int reloads = shadowOf(webView).getReloadInvocations();
        pull(refresh);
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void scrollingHidesAndShowsTheBarAndFab() {
        MainActivity main = open(null);
        FbWebView webView = webView(main);
        FloatingActionButton fab = main.findViewById(R.id.fab);
        // Two downward steps, 0 to 10 and then 10 to 20, count as a scroll down. The idle lets the
        // fab's hide animation finish before isShown is read.
        webView.scrollTo(0, 10);
        webView.scrollTo(0, 20);
        idle(1000);
        assertFalse(fab.isShown());
        webView.scrollTo(0, 5);
        idle(1000);
        assertTrue(fab.isShown());
        // At y 5 the refresh layout is still disabled. It is enabled again only back at y 0.
        assertFalse(main.findViewById(R.id.refresh_layout).isEnabled());
        webView.scrollTo(0, 0);
        assertTrue(main.findViewById(R.id.refresh_layout).isEnabled());
    }

    @Test
    public void backWalksTheWebHistory() {
        MainActivity main = open(null);
        FbWebView webView = webView(main);
        // With two history entries, the first back press goes back in the page and keeps the
        // activity open. The second back press finishes it.
        shadowOf(webView).pushEntryToHistory(MainActivity.FACEBOOK_COM);
        shadowOf(webView).pushEntryToHistory("https://touch.facebook.com/friends/");
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fullScreenVideoSwapsWithThePage() {
        MainActivity main = open(null);
        FbWebView webView = webView(main);
        FrameLayout full = main.findViewById(R.id.fullscreen_custom_content);
        View video = new View(main);
        final int[] hidden = {0};
        // Counts each time the page is told through this callback to leave full screen.
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onShowCustomView(video, callback);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(video, full.getChildAt(0));

        // Showing a second view while the first is still up fires the callback once, as the count
        // of 1 shows.
        chrome.onShowCustomView(new View(main), callback);
        assertEquals(1, hidden[0]);

        // Hiding brings the page back, empties the frame and fires the callback again, for 2 in
        // all.
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(0, full.getChildCount());
        assertEquals(2, hidden[0]);
    }

    @Test
    public void darkModeHidesThePageUntilItsThemeIsInjected() {
        // The settings are stored for this test. Even with LOAD_IMAGE set to true, automatic image
        // loading is off, as the first assertion checks.
        Setting.get.update(app(), Setting.Value.DARK_MODE, true);
        Setting.get.update(app(), Setting.Value.LOAD_IMAGE, true);
        MainActivity main = open(null);
        FbWebView webView = webView(main);
        assertFalse(webView.getSettings().getLoadsImagesAutomatically());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, MainActivity.FACEBOOK_COM, null);
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.FACEBOOK_COM);
        // onPageFinished injects the styling as a javascript: URL. The page becomes visible again
        // only after the looper has run for a while.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        idle(300);
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, MainActivity.FACEBOOK_COM, null);
        // An error in dark mode shows the page, so a failed load is not left hidden.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", MainActivity.FACEBOOK_COM);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void theStylingScriptShowsTheDarkPageThroughTheAndroidInterface() throws Exception {
        Setting.get.update(app(), Setting.Value.DARK_MODE, true);
        FbWebView webView = webView(open(null));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, MainActivity.FACEBOOK_COM, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.FACEBOOK_COM);
        assertEquals(View.GONE, webView.getVisibility());
        // The interface is fetched by its name and invoked by reflection, the way the page's
        // script would call it. Its webView.post needs the idle that follows before the page
        // shows.
        Object android = shadowOf(webView).getJavascriptInterface("android");
        Method loadingCompleted = android.getClass().getMethod("loadingCompleted");
        assertTrue(loadingCompleted.isAnnotationPresent(JavascriptInterface.class));
        loadingCompleted.invoke(android);
        idle(100);
        assertEquals(View.VISIBLE, webView.getVisibility());

        MessageActivity thread = Robolectric.buildActivity(MessageActivity.class, new Intent()
                .putExtra("url", "https://touch.facebook.com/messages/read/?tid=cid.c.100001234567890")).setup().get();
        WebView threadView = thread.findViewById(R.id.webView);
        // The thread screen registers the same interface class under the same name.
        assertEquals(android.getClass(), shadowOf(threadView).getJavascriptInterface("android").getClass());
    }

    @Test
    public void aMessageThreadOpensItsScreenAndTheMainViewStepsBack() {
        MainActivity main = open(null);
        FbWebView webView = webView(main);
        String thread = "https://touch.facebook.com/messages/read/?tid=cid.c.100001234567890";
        shadowOf(webView).pushEntryToHistory(MainActivity.FACEBOOK_COM);
        shadowOf(webView).pushEntryToHistory(thread);
        // A thread URL in the history starts MessageActivity with that URL and makes the main view
        // go back once.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, thread, false);
        assertEquals(thread, started(MessageActivity.class).getStringExtra("url"));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // A URL that is not a thread starts nothing.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, "https://touch.facebook.com/friends/", false);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pageDownloadsAreQueuedAndExternalPagesOpenOutside() {
        MainActivity main = open(null);
        FbWebView webView = webView(main);
        // The file name for the destination comes from the content-disposition header.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/files/report.pdf", "agent",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1234);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse("https://example.org/files/report.pdf"), shadowOf(request).getUri());
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The destination is the public downloads folder joined with the header's file name, here
        // report.pdf.
        assertEquals(Uri.fromFile(new File(folder, "report.pdf")), shadowOf(request).getDestination());

        // This listener is built directly from the activity and its view. An address outside the
        // site is handed to the system as an ACTION_VIEW intent.
        new FbWebViewListen(main, webView).onExternalPageRequest("https://example.org/");
        Intent outside = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/", outside.getDataString());
    }
}
