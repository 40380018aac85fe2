/*
 * Manages one process-wide interstitial ad and one banner view, both held in static fields so they
 * survive across activities. initInterstitialAds must run first, as App.onCreate does; until then
 * both show methods just invoke the callback. Each show method either displays a loaded
 * interstitial and calls back after it closes, or calls back at once and requests a new load. A
 * static flag and a delayed handler task make showAdsFullBeforeDoAction skip ads for a while after
 * one closes, and removeCallBack ends that early.
 */
package com.nordedex.facebooklite.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.nordedex.facebooklite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MyAdmobController {
    private static InterstitialAd mInterstitialAd;
    private static AdView mAdViewBanner;
    /**
     * A value of 1 lets showAdsFullBeforeDoAction show an interstitial; 0 means the cooldown after
     * a closed ad is running.
     */
    private static int flagQC = 1;
    /**
     * Records whether the banner's last load succeeded, and decides the container's visibility
     * when an existing banner is reattached.
     */
    private static Boolean isLoad = false;
    private static Handler handler = new Handler();
    /**
     * Posted Config.TIME_LOAD_ADs after an interstitial closes, so the flag returns to 1 thirty
     * seconds later unless removeCallBack cancels it first.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e("MyAdmobController", "flagQc 1");
            flagQC = 1;
        }
    };

    /**
     * Creates the interstitial only once and starts a load. It installs a listener that reloads
     * after each close and reports each successful load to callback while that listener stays
     * installed.
     */
    public static void initInterstitialAds(final Context activity, final Callback callback) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(activity);
        }
        // set the ad unit ID
        String idQC = mInterstitialAd.getAdUnitId();
        // The unit ID is set only when none is present, so repeated calls keep the ID already
        // assigned.
        if (idQC == null || idQC.equals("")) {
            mInterstitialAd.setAdUnitId(Config.ADS_INTER_ID);
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (callback != null) {
                    callback.callBack(0, 0);
                }
            }
        });
        requestNewInterstitial();
    }

    private static void requestNewInterstitial() {
        AdRequest adRequest = getAdRequest();
        // Skips the request when an ad is already loaded, so repeated calls don't reload a ready
        // ad.
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @SuppressLint("HardwareIds")
    private static AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * Unlike showAdsFullBeforeDoAction, this ignores the cooldown flag and shows whenever an ad is
     * loaded, yet it still starts the cooldown when that ad closes.
     */
    public static void showAdsFullNow(Context activity, final Callback callback) {
        if (mInterstitialAd == null) {
            callback.callBack(0, 0);
            return;
        }
        if (mInterstitialAd.isLoaded()) {
            // Replacing the listener makes the callback run only after the user closes the ad, and
            // the callback given to initInterstitialAds is no longer notified.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    // Starts the cooldown: flag 0 now, and runnable restores 1 after
                    // Config.TIME_LOAD_ADs, so a close at t=0 allows the next gated ad from t=30
                    // s.
                    flagQC = 0;
                    handler.postDelayed(runnable, Config.TIME_LOAD_ADs);
                    callback.callBack(0, 0);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            mInterstitialAd.show();
        } else {
            // No ad is ready, so the action proceeds immediately and a load is requested for next
            // time.
            callback.callBack(0, 0);
            requestNewInterstitial();
        }
    }

    /**
     * Gated variant used by App.showAds. An ad appears only when flagQC is 1 and an ad is loaded;
     * in every other case the callback runs at once.
     */
    public static void showAdsFullBeforeDoAction(Context activity, final Callback callback) {
        if (mInterstitialAd == null) {
            callback.callBack(0, 0);
            return;
        }
        if (flagQC == 1) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        Log.e("MyAdmobController", "flagQc 0");
                        flagQC = 0;
                        handler.postDelayed(runnable, Config.TIME_LOAD_ADs);
                        callback.callBack(0, 0);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
                mInterstitialAd.show();
            } else {
                callback.callBack(0, 0);
                requestNewInterstitial();
            }
        } else {
            // During the cooldown the action continues without an ad, and the load request does
            // nothing if an ad is already loaded.
            callback.callBack(0, 0);
            requestNewInterstitial();
        }
    }

    /**
     * Attaches the shared banner to the activity's adView_container, first removing it from any
     * previous parent, since a view can have only one parent. The first call creates and loads the
     * banner; later calls reuse it.
     */
    public static void showQCBanner(AppCompatActivity activity) {
        final RelativeLayout layAd = activity.findViewById(R.id.adView_container);
        if (mAdViewBanner != null) {
            if (mAdViewBanner.getParent() != null) {
                ((ViewGroup) mAdViewBanner.getParent()).removeView(mAdViewBanner);
            }
            layAd.addView(mAdViewBanner);
            if (isLoad) {
                layAd.setVisibility(View.VISIBLE);
            } else {
                layAd.setVisibility(View.GONE);
            }
        } else {
            mAdViewBanner = new AdView(layAd.getContext());
            // set the ad size
            mAdViewBanner.setAdSize(AdSize.SMART_BANNER);
            // set the ad unit ID
            mAdViewBanner.setAdUnitId(Config.ADS_BANNER_ID);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdViewBanner.loadAd(adRequest);
            if (mAdViewBanner.getParent() != null) {
                ((ViewGroup) mAdViewBanner.getParent()).removeView(mAdViewBanner);
            }
            layAd.addView(mAdViewBanner);
            // On first creation isLoad is still false, so the container stays hidden until
            // onAdLoaded makes it visible.
            if (isLoad) {
                layAd.setVisibility(View.VISIBLE);
            } else {
                layAd.setVisibility(View.GONE);
            }
        }
        //set the banner ad listener
        mAdViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isLoad = false;
                layAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoad = true;
                layAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                isLoad = false;
                layAd.setVisibility(View.GONE);
                // Loads a fresh banner after a close; the container stays hidden until that load
                // succeeds.
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdViewBanner.loadAd(adRequest);
            }
        });
    }

    /**
     * Ends the cooldown early: the flag goes back to 1 and the pending reset is cancelled, so the
     * next gated call may show an ad.
     */
    public static void removeCallBack() {
        flagQC = 1;
        handler.removeCallbacks(runnable);
    }
}
