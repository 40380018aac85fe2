/*
 * Covers the launch screens: the splash delay and its offline shortcut, the banner and screen
 * tracking on the PIN screen, and the delayed close of the exit screen. Timing is checked by
 * advancing the looper with idle in two steps, one on each side of the expected moment.
 */
package com.nordedex.facebooklite.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;
import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.passcode.PinCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void startSchedulesTheCheckAndOpensThePinScreenAfterFourSeconds() throws Exception {
        List<WorkInfo> scheduled = WorkManager.getInstance().getWorkInfosByTag("1").get();
        // Work tagged "1" is expected to be enqueued before any screen is built.
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // At 3 900 ms nothing has started; by 4 100 ms the PIN screen has, so the delay falls
        // between the two.
        idle(3900);
        assertNull(shadowOf(app()).getNextStartedActivity());
        idle(200);
        started(PinCodeActivity.class);
        assertTrue(splash.get().isFinishing());
        // Pausing after the start must not open a second screen.
        splash.pause();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void offlineStartOpensThePinScreenAtOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash skips its wait.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        started(PinCodeActivity.class);
    }

    @Test
    public void screensShowTheBannerAndAreTracked() {
        PinCodeActivity screen = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        ViewGroup banner = screen.findViewById(R.id.adView_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // "&cd" is the tracker's screen name field, set to the activity's simple name.
        assertEquals("PinCodeActivity", app().getDefaultTracker().get("&cd"));
    }

    @Test
    public void exitClosesTheAppAfterASecond() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Same two-step check: still open at 900 ms, finishing by 1 100 ms.
        idle(900);
        assertFalse(exit.isFinishing());
        idle(200);
        assertTrue(exit.isFinishing());
    }
}
