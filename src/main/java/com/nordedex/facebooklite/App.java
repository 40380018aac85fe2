/*
 * Application subclass that, at process start, stores itself for access through get(), starts
 * loading an interstitial ad and initializes WorkManager with a default configuration. If the
 * notification setting is on, it also schedules notification work at the configured time. Screens
 * can route actions through showAds, which may show an interstitial before calling back. They
 * report screen views through one lazily created Analytics tracker.
 */
package com.nordedex.facebooklite;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.nordedex.facebooklite.ads.Callback;
import com.nordedex.facebooklite.ads.Config;
import com.nordedex.facebooklite.ads.MyAdmobController;
import com.nordedex.facebooklite.notification.WorkUtils;
import com.nordedex.facebooklite.setting.Setting;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {

    private static App app;
    private Tracker sTracker;

    public static App get() {
        return app;
    }

    public void showAds(Callback callback) {
        MyAdmobController.showAdsFullBeforeDoAction(this, callback);
    }

    /**
     * Synchronized so that concurrent first callers still end up sharing a single Tracker
     * instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = GoogleAnalytics.getInstance(this)
                    .newTracker(Config.GA);
        }
        return sTracker;
    }

    synchronized public void sendTracker(Class mClazz) {
        sTracker = getDefaultTracker();
        sTracker.setScreenName(mClazz.getSimpleName());
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so get() returns this instance to code that runs later
        // in the process.
        app = this;
        MyAdmobController.initInterstitialAds(this, null);
        WorkManager.initialize(this, new Configuration.Builder().build());
        if (Setting.get.get(this, Setting.Value.SHOW_NOTIFICATION)) {
            WorkUtils.GET.listen(Setting.get.getTimeNotification(this));
        }
    }
}
