/*
 * Long-presses a linked image in the site's web view and in a message thread's web view, then runs
 * items from the context menu each one builds. Items are picked by ids 0 to 4. Results are read
 * from the download manager, the clipboard, toasts and started activities. In the thread view,
 * saving depends on the storage permission: without it the view shows a toast and asks for the
 * permission, and with it the download is queued.
 */
package com.nordedex.facebooklite.helper;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.facebook.MainActivity;
import com.nordedex.facebooklite.videocall.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LongPressMenuTest extends AppTestCase {
    private static final String IMAGE = "https://example.org/photos/cat.jpg";

    /** Long-presses a linked image in the web view: its menu. */
    private static ContextMenuBuilder longPress(WebView webView) {
        // This hit test result tells the view that the press landed on an image inside a link,
        // with IMAGE as the extra.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, IMAGE));
        ContextMenuBuilder menu = new ContextMenuBuilder(webView.getContext());
        // createContextMenu fills the builder the way a real long press would.
        webView.createContextMenu(menu);
        return menu;
    }

    private static DownloadManager.Request lastDownload() {
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Takes the newest request, so each check reads the download that the latest item queued.
        return shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
    }

    @Test
    public void siteViewMenuSavesSharesAndCopies() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContextMenuBuilder menu = longPress(main.findViewById(R.id.webView));
        assertEquals(5, menu.size());

        menu.performIdentifierAction(0, 0);
        assertEquals(Uri.parse(IMAGE), shadowOf(lastDownload()).getUri());
        // The saved file takes its name from the URL's last path segment.
        assertEquals("cat.jpg", shadowOf(lastDownload()).getDestination().getLastPathSegment());

        menu.performIdentifierAction(1, 0);
        // Sharing the image is checked only by its progress toast.
        assertEquals(main.getString(R.string.context_share_image_progress), ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(2, 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Uri.parse(IMAGE), clipboard.getPrimaryClip().getItemAt(0).getUri());
        assertEquals(main.getString(R.string.content_copy_link_done), ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(3, 0);
        // The chooser wraps the real share intent in EXTRA_INTENT, so it has to be unwrapped
        // first.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(IMAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        // The clipboard is cleared so that item 4's copy cannot be mistaken for the clip left by
        // item 2.
        clipboard.clearPrimaryClip();
        menu.performIdentifierAction(4, 0);
        assertEquals(Uri.parse(IMAGE), clipboard.getPrimaryClip().getItemAt(0).getUri());
    }

    @Test
    public void threadViewSavesOnlyWithTheStoragePermission() {
        MessageActivity thread = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("url", "https://touch.facebook.com/messages/read/?tid=cid.c.100001234567890")).setup().get();
        ContextMenuBuilder menu = longPress(thread.findViewById(R.id.webView));
        menu.performIdentifierAction(0, 0);
        // Without the permission nothing is queued; the view shows a toast and requests the
        // storage permission alone.
        assertEquals(thread.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(thread).getLastRequestedPermission().requestedPermissions);

        // Once the permission is granted, running the same item again queues the download.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.performIdentifierAction(0, 0);
        assertEquals("cat.jpg", shadowOf(lastDownload()).getDestination().getLastPathSegment());
    }
}
