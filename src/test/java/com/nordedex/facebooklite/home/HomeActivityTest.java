/*
 * Tests HomeActivity's web-app grid, its drawer items and pass-code switch, and the web-app
 * fragment. For the fragment it covers the user agent, the toolbar, refresh and uploads, plus the
 * double back press that exits. The field initializers give each test a freshly resumed activity.
 * Grid layout, fragment transactions, the drawer's slide and animations only take effect once idle
 * runs the main looper, so most steps idle before they check anything.
 */
package com.nordedex.facebooklite.home;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.facebook.MainActivity;
import com.nordedex.facebooklite.helper.MessageWebView;
import com.nordedex.facebooklite.passcode.PinCodeActivity;
import com.nordedex.facebooklite.passcode.PinManager;
import com.nordedex.facebooklite.splash.ExitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTestCase {
    /**
     * The web-app view is expected to carry this agent string for Weibo's address but not for
     * Reddit's.
     */
    private static final String DESKTOP = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";

    /**
     * JUnit creates a new instance for each test, so these initializers give every test its own
     * activity, already set up to resumed.
     */
    private final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
    private final HomeActivity home = controller.get();

    /**
     * Runs the item the way a tap would, which reaches the navigation listener without the drawer
     * being open.
     */
    private void selectDrawerItem(int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** Lets the drawer's slide run: it moves on as the screen is drawn. */
    private void settle() {
        // The drawer's slide only advances as the screen is drawn. Three rounds of half a second
        // of idle, each followed by a draw onto an off-screen bitmap, let it finish closing.
        View screen = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3; frame++) {
            idle(500);
            screen.draw(canvas);
        }
    }

    private Fragment webApp() {
        // Looks the fragment up by the simple class name used as its tag. The result is null once
        // the fragment has been removed.
        return home.getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
    }

    @Test
    public void homeShowsTheToolbarAndTheGridOfWebApps() {
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
        RecyclerView grid = home.findViewById(R.id.rcv);
        // The grid lays out its cells on the looper; without the idle, getChildAt(0) would find no
        // cell.
        idle(100);
        // The grid shows 25 apps in four columns, with Weibo in the first cell.
        assertEquals(25, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View first = grid.getChildAt(0);
        assertEquals("Weibo", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.imgIcon)).getDrawable());
    }

    @Test
    public void passCodeItemAndSwitchFollowTheStoredState() {
        Switch passCode = (Switch) ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.passCode).getActionView();
        assertFalse(passCode.isChecked());
        selectDrawerItem(R.id.passCode);
        // The switch starts unchecked, and tapping the item starts PinCodeActivity with the action
        // "on".
        assertEquals("on", started(PinCodeActivity.class).getAction());

        PinManager.get.setOn(true);
        // After the stored state changes, a pause and resume are needed before the switch shows as
        // checked.
        controller.pause().resume();
        assertTrue(passCode.isChecked());
        passCode.performClick();
        // Clicking the switch once it is checked asks for the action "off".
        assertEquals("off", started(PinCodeActivity.class).getAction());
    }

    @Test
    public void rateShareAndFeedbackItems() {
        selectDrawerItem(R.id.rate);
        Intent rate = shadowOf(app()).getNextStartedActivity();
        // Robolectric records the started intent without resolving it, so the market link is seen
        // and the web fallback is not taken.
        assertEquals("market://details?id=com.ezl.messenger.videocall", rate.getDataString());

        selectDrawerItem(R.id.share);
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends in the same package id that the rate item opens.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.ezl.messenger.videocall"));

        selectDrawerItem(R.id.feedback);
        Intent feedback = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:abc", feedback.getDataString());
    }

    @Test
    public void homeItemAndBackCloseTheDrawer() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation but closes with one, which is why settle is
        // needed before checking it.
        drawer.openDrawer(Gravity.START, false);
        selectDrawerItem(R.id.home);
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        drawer.openDrawer(Gravity.START, false);
        home.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open only closes the drawer; no exit warning toast appears.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void gridTapOpensOneWebAppWithADesktopAgentAndHomeClosesIt() {
        RecyclerView grid = home.findViewById(R.id.rcv);
        idle(100);
        // Tapping the first cell opens Weibo in a WebViewFragment, which loads the app's URL with
        // the desktop agent.
        grid.getChildAt(0).performClick();
        idle(100);
        Fragment fragment = webApp();
        assertEquals("Weibo", ((TextView) fragment.getView().findViewById(R.id.tvTitle)).getText().toString());
        MessageWebView webView = fragment.getView().findViewById(R.id.webView);
        assertEquals("https://m.weibo.cn", shadowOf(webView).getLastLoadedUrl());
        assertEquals(DESKTOP, webView.getSettings().getUserAgentString());

        // A second app replaces the first, so exactly one fragment remains.
        home.showWeb("Reddit", "https://www.reddit.com");
        idle(100);
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());

        // The home button removes the fragment after its exit transition and leaves the activity
        // running.
        fragment.getView().findViewById(R.id.btnHome).performClick();
        idle(1000);
        assertNull(webApp());
        assertFalse(home.isFinishing());
    }

    @Test
    public void mobileSitesKeepTheirOwnAgent() {
        home.showWeb("Reddit", "https://www.reddit.com");
        idle(100);
        MessageWebView webView = webApp().getView().findViewById(R.id.webView);
        // Reddit's page keeps an agent other than the desktop one.
        assertFalse(DESKTOP.equals(webView.getSettings().getUserAgentString()));
    }

    @Test
    public void webAppBarDrivesTheWebView() throws Exception {
        home.showWeb("Weibo", "https://m.weibo.cn");
        idle(100);
        View page = webApp().getView();
        MessageWebView webView = page.findViewById(R.id.webView);
        // Two entries give back one step to take, after which forward has one step to retake; each
        // counts once.
        shadowOf(webView).pushEntryToHistory("https://m.weibo.cn");
        shadowOf(webView).pushEntryToHistory("https://m.weibo.cn/next");
        page.findViewById(R.id.btnBack).performClick();
        page.findViewById(R.id.btnForward).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        int reloads = shadowOf(webView).getReloadInvocations();
        pull(page.findViewById(R.id.refresh_layout));
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        webView.getWebViewClient().onPageStarted(webView, "https://m.weibo.cn", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.process).getVisibility());
        webView.getWebViewClient().onPageFinished(webView, "https://m.weibo.cn");
        assertEquals(View.GONE, page.findViewById(R.id.process).getVisibility());

        View bar = page.findViewById(R.id.toolbar);
        // Scrolling down by 10 and then 10 more slides the bar up by its own height, and scrolling
        // back to 5 returns it to 0. The 0.1 delta absorbs float rounding in the translation.
        webView.scrollTo(0, 10);
        webView.scrollTo(0, 20);
        idle(1000);
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.1);
        webView.scrollTo(0, 5);
        idle(1000);
        assertEquals(0, bar.getTranslationY(), 0.1);
    }

    @Test
    public void uploadsAskForStorageThenOpenTheChooser() {
        home.showWeb("Weibo", "https://m.weibo.cn");
        idle(100);
        MessageWebView webView = webApp().getView().findViewById(R.id.webView);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Without the storage permission, the chooser call returns false and the permission is
        // requested. The file callback is never used here.
        assertFalse(chrome.onShowFileChooser(webView, uris -> { }, params));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the call returns true and starts the params' GET_CONTENT
        // intent for a result.
        assertTrue(chrome.onShowFileChooser(webView, uris -> { }, params));
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
    }

    @Test
    public void facebookAndMessengerButtonsOpenTheSite() {
        home.findViewById(R.id.btnFacebook).performClick();
        // The Facebook button opens the site with no data, while the Messenger button passes the
        // messages address as data.
        assertNull(started(MainActivity.class).getData());
        home.findViewById(R.id.btnMessenger).performClick();
        assertEquals("https://touch.facebook.com/messages/", started(MainActivity.class).getDataString());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        home.onBackPressed();
        // The first back press only shows the warning toast. A second press inside the window
        // starts ExitActivity and finishes home.
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        home.onBackPressed();
        started(ExitActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAfterThreeSecondsOnlyWarnsAgain() {
        home.onBackPressed();
        // Waiting 3.1 seconds passes the three-second window, so the next press counts as a first
        // press again.
        idle(3100);
        home.onBackPressed();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
