/*
 * Runs the notification worker against a local HTTP server that serves a fixed notifications page,
 * then checks what the worker sends, posts and stores. serve starts the server and writes its
 * address and a user agent into the default preferences. check builds the worker through
 * WorkManager's factory and calls doWork directly on the test thread. posted reads Robolectric's
 * list of shown notifications, and stopServer runs after every test to close any server that was
 * started.
 */
package com.nordedex.facebooklite.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.facebook.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkTest extends AppTestCase {
    /**
     * Page fixture: the first touchable link carries an extra class and leads to settings, and two
     * story links follow, each with a text span and a time span. The tests expect the first story,
     * not the settings link, to become the notification.
     */
    private static final String ENTRIES = "<html><body>"
            + "<a class=\"touchable _19no\" href=\"/settings\">Notification settings</a>"
            + "<a class=\"touchable\" href=\"/story/42\"><span>Ann liked your photo.</span> <span class=\"mfss fcg\">5 minutes ago</span></a>"
            + "<a class=\"touchable\" href=\"/story/41\"><span>Bob commented.</span> <span class=\"mfss fcg\">1 hour ago</span></a>"
            + "</body></html>";

    private HttpServer server;
    /**
     * Headers from the last request, so tests can check that the worker sent the stored user agent
     * and the cookie manager's cookies.
     */
    private String agentHeard;
    private String cookieHeard;

    /** Serves the notifications page on this machine and points the check at it. */
    private void serve(String page) throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back when the preference
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notifications.php", exchange -> {
            agentHeard = exchange.getRequestHeaders().getFirst("User-Agent");
            cookieHeard = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("notifications_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/notifications.php")
                .putString("webview_user_agent", "Agent/1.0").apply();
    }

    @After
    public void stopServer() {
        // The server is null when a test never served a page; stop(0) closes it at once, without
        // waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    /** Builds and runs the worker as WorkManager does. */
    private static ListenableWorker.Result check() {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app());
        // Hand-built parameters: a random id, no input data, the tag "1" used by the scheduled
        // work, and run attempt 0.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.singletonList("1"),
                new WorkerParameters.RuntimeExtras(), 0, workManager.getConfiguration().getExecutor(),
                workManager.getWorkTaskExecutor(), workManager.getConfiguration().getWorkerFactory(), null, null);
        // Created through the configured factory rather than with new, so the worker is built the
        // same way as in a scheduled run; the cast throws if the factory returns another class.
        Work work = (Work) workManager.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(app(), Work.class.getName(), parameters);
        return work.doWork();
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewEntryIsPostedOnce() throws Exception {
        serve(ENTRIES);
        // The cookie is set for the mobile site while the request goes to the local server, so the
        // Cookie header checked below shows the worker attaching it from the cookie manager.
        CookieManager.getInstance().setCookie("https://mobile.facebook.com", "c_user=1");

        // A successful check returns retry, not success. The expected text keeps the space that
        // sat between the two spans and drops the time span, and tapping opens the main screen on
        // the link's path prefixed with the mobile site.
        assertEquals(ListenableWorker.Result.retry(), check());
        assertEquals("Agent/1.0", agentHeard);
        assertTrue(cookieHeard.contains("c_user=1"));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals(app().getString(R.string.app_name) + ": Notifications", shadowOf(notification).getContentTitle());
        assertEquals("Ann liked your photo. ", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://mobile.facebook.com/story/42", tap.getDataString());
        assertEquals("Ann liked your photo. ",
                PreferenceManager.getDefaultSharedPreferences(app()).getString("last_notification_text", null));

        // The second run finds the same top entry, equal to last_notification_text, so it posts
        // nothing new.
        assertEquals(ListenableWorker.Result.retry(), check());
        assertEquals(1, posted().size());
    }

    @Test
    public void noCookieOrNoEntryFails() throws Exception {
        serve(ENTRIES);
        CookieManager.getInstance().removeAllCookies(null);
        assertEquals(ListenableWorker.Result.failure(), check());

        // Stop the first server before serve replaces the field; otherwise stopServer would close
        // only the second one.
        server.stop(0);
        serve("<html><body><a class=\"touchable button\" href=\"/more\">More</a></body></html>");
        CookieManager.getInstance().setCookie("https://mobile.facebook.com", "c_user=1");
        assertEquals(ListenableWorker.Result.failure(), check());
        assertEquals(0, posted().size());
    }

    @Test
    public void listenEnqueuesTaggedPeriodicWorkAndStopCancelsIt() throws Exception {
        // Clears any work already scheduled, so the count below sees only what listen adds; 15
        // minutes is WorkManager's smallest periodic interval.
        WorkUtils.GET.stopListen();
        WorkUtils.GET.listen(15 * 60 * 1000);
        List<WorkInfo> work = WorkManager.getInstance().getWorkInfosByTag("1").get();
        // Counted by state because cancelled work stays in the tag's list.
        int enqueued = 0;
        for (WorkInfo info : work) {
            if (info.getState() == WorkInfo.State.ENQUEUED) enqueued++;
        }
        assertEquals(1, enqueued);
        WorkUtils.GET.stopListen();
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag("1").get()) {
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
    }
}
