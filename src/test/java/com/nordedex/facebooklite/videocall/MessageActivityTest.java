/*
 * Checks the message thread screen and the call screen it opens. Calls need camera and microphone
 * permission, the peer id is taken from the thread URL's tid, a toolbar shows only away from the
 * thread, and page permission requests are granted by origin. open builds the thread screen from a
 * url extra, and CameraRequest plays a page asking for the camera and records the answer it gets.
 */
package com.nordedex.facebooklite.videocall;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.setting.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageActivityTest extends AppTestCase {
    /**
     * The tid holds cid.c., then an id, an encoded colon and a second id; the call URL takes the
     * first id, 100001234567890.
     */
    private static final String THREAD = "https://touch.facebook.com/messages/read/?tid=cid.c.100001234567890%3A100009876543210";

    private static MessageActivity open(String url) {
        return Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    /** A page's request for the camera, answered "granted" or "denied". */
    private static class CameraRequest extends PermissionRequest {
        final String origin;
        String answer;

        CameraRequest(String origin) {
            this.origin = origin;
        }

        @Override
        public Uri getOrigin() {
            return Uri.parse(origin);
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answer = "granted";
        }

        @Override
        public void deny() {
            answer = "denied";
        }
    }

    @Test
    public void callsAskForMissingPermissionsThenOpenTheCallScreen() {
        MessageActivity thread = open(THREAD);
        assertEquals(THREAD, shadowOf((WebView) thread.findViewById(R.id.webView)).getLastLoadedUrl());
        thread.findViewById(R.id.btnCall).performClick();
        // Sets compare the requested permissions without regard to order.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)),
                new HashSet<>(Arrays.asList(shadowOf(thread).getLastRequestedPermission().requestedPermissions)));
        // Drains the start left by the permission request, so started below sees the call screen.
        shadowOf(app()).getNextStartedActivity(); // the system's permission dialog

        // Once both permissions are granted, the call button starts the call screen at once; the
        // voice button sets initialize_video=false and the video button sets it true.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        thread.findViewById(R.id.btnCall).performClick();
        assertEquals("https://www.facebook.com/videocall/incall/?peer_id=100001234567890&initialize_video=false",
                started(VideoCallActivity.class).getStringExtra("url"));
        thread.findViewById(R.id.btnVideoCall).performClick();
        Intent video = started(VideoCallActivity.class);
        assertTrue(video.getStringExtra("url").endsWith("&initialize_video=true"));

        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, video).setup().get();
        assertEquals(video.getStringExtra("url"), shadowOf((WebView) call.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void uidComesFromTidWithoutACidAndEndsWithItsDigits() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A tid of plain digits is used whole; after cid.c. only the part before the encoded colon
        // is kept (1234 of 1234%3A5678); with no tid the peer id is empty.
        open("https://touch.facebook.com/messages/read/?tid=123456789012345").findViewById(R.id.btnCall).performClick();
        assertTrue(started(VideoCallActivity.class).getStringExtra("url").contains("peer_id=123456789012345&"));
        open("https://touch.facebook.com/messages/read/?tid=cid.c.1234%3A5678").findViewById(R.id.btnCall).performClick();
        assertTrue(started(VideoCallActivity.class).getStringExtra("url").contains("peer_id=1234&"));
        open("https://m.me/read/").findViewById(R.id.btnCall).performClick();
        assertTrue(started(VideoCallActivity.class).getStringExtra("url").contains("peer_id=&"));
    }

    @Test
    public void barShowsOffTheSiteAndBackFinishes() {
        MessageActivity thread = open(THREAD);
        WebView webView = thread.findViewById(R.id.webView);
        View bar = thread.findViewById(R.id.toolbar);
        // Visiting a page away from the thread shows the bar; coming back hides it and leaves the
        // call button visible.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, "https://example.org/photo", false);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, THREAD, false);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.btnCall).getVisibility());
        thread.findViewById(R.id.btnBack).performClick();
        assertTrue(thread.isFinishing());
    }

    @Test
    public void darkModeBlackensTheBar() {
        Setting.get.update(app(), Setting.Value.DARK_MODE, true);
        MessageActivity thread = open(THREAD);
        // Dark mode colours this view's background plain black.
        assertEquals(Color.BLACK, ((ColorDrawable) thread.findViewById(R.id.view).getBackground()).getColor());
    }

    @Test
    public void pagePermissionsAreGrantedToTheSiteOnly() {
        WebView threadView = open(THREAD).findViewById(R.id.webView);
        String url = "https://www.facebook.com/videocall/incall/?peer_id=1&initialize_video=true";
        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView callView = call.findViewById(R.id.webView);
        // Both web views must behave alike: the site's own origin is granted, while a host that
        // starts with the site's name under another domain is denied, so matching on a substring
        // of the origin would not pass.
        for (WebView view : new WebView[]{threadView, callView}) {
            CameraRequest site = new CameraRequest("https://www.facebook.com/");
            CameraRequest other = new CameraRequest("https://facebook.com.example.org/");
            shadowOf(view).getWebChromeClient().onPermissionRequest(site);
            shadowOf(view).getWebChromeClient().onPermissionRequest(other);
            // Answers may be posted to the looper, so it runs briefly before the check.
            idle(10);
            assertEquals("granted", site.answer);
            assertEquals("denied", other.answer);
        }
    }
}
