/*
 * Shows the splash screen while interstitial ads load, then moves on to the PIN screen exactly
 * once. With a network connection the ad load's callback calls intent; without one, intent runs at
 * once. A 4-second timer and onPause also call intent, so the first trigger wins and the started
 * flag makes the others do nothing. intent shows a full-screen ad, then starts PinCodeActivity
 * without an action, which makes it run the unlock flow.
 */
package com.nordedex.facebooklite.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.ads.Callback;
import com.nordedex.facebooklite.ads.CheckInternet;
import com.nordedex.facebooklite.ads.MyAdmobController;
import com.nordedex.facebooklite.passcode.PinCodeActivity;

public class SplashActivity extends AppCompatActivity {
    private Runnable runnable;
    private Handler handler = new Handler();
    /**
     * Set by the first intent call; later calls only cancel the timer and return.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs before the ad or offline path, so runnable already exists when intent passes it to
        // removeCallbacks.
        initHandler();
        if (CheckInternet.isNetworkAvailable(SplashActivity.this)) {
            MyAdmobController.initInterstitialAds(this, new Callback() {
                @Override
                public void callBack(Object data, int code) {
                    intent();
                }
            });
        } else {
            intent();
        }
    }

    // Goes on once: the ad's load, the timer and onPause may each call it
    private void intent() {
        // Removes the pending 4-second fallback so it cannot fire after an earlier trigger.
        handler.removeCallbacks(runnable);
        if (started) return;
        started = true;
        MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
            @Override
            public void callBack(Object data, int code) {
                Intent intent = new Intent(SplashActivity.this, PinCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the splash early, for example with the Home button, triggers the next step at
        // once instead of waiting for the ad or timer.
        intent();
    }

    private void initHandler() {
        runnable = new Runnable() {
            @Override
            public void run() {
                intent();
            }
        };
        handler.postDelayed(runnable, 4000);
    }
}
