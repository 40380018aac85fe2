/*
 * Shows a PIN keypad and runs one of three flows chosen by the launching intent's action: setting
 * a new PIN, turning the PIN lock off, or unlocking before the home screen. onCreate wires the
 * keypad listener and views before getAction picks the mode and title. Each completed entry goes
 * to the listener, which compares it with the PIN stored through PinManager. pinStep and pinCheck
 * hold the first entry while a new PIN is confirmed, and a wrong entry shakes and vibrates through
 * setError, then clears the keypad for another try.
 */
package com.nordedex.facebooklite.passcode;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.nordedex.facebooklite.App;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.ads.Callback;
import com.nordedex.facebooklite.ads.MyAdmobController;
import com.nordedex.facebooklite.home.HomeActivity;

public class PinCodeActivity extends AppCompatActivity {
    private IndicatorDots mIndicatorDots;
    private PinLockView pinLockView;
    /**
     * First PIN typed in the ON flow, kept until the second entry is compared against it.
     */
    private String pinCheck;
    private TextView title;
    /**
     * 0 while the first new PIN is awaited and 1 once the confirmation is awaited; only the ON
     * flow reads or changes it.
     */
    private int pinStep = 0;
    /**
     * Set once by getAction and read on every completed entry; any value other than ON or OFF,
     * null included, takes the unlock branch.
     */
    private Action action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {}
        setContentView(R.layout.activity_pin_code);
        // initView must run before getAction, because getAction writes to title, which initView
        // looks up.
        initView();
        getAction();
        App.get().sendTracker(getClass());
    }

    private void getAction() {
        // Prefixing "" turns a null action into the text "null", so a launch without an action
        // falls to the default case instead of failing in the switch.
        switch ("" + getIntent().getAction()) {
            case "on":
                action = Action.ON;
                title.setText("Enter new PinCode");
                break;
            case "off":
                action = Action.OFF;
                title.setText("Disable PinCode");
                break;
            default:
                // With no PIN lock enabled the unlock step is skipped: once the ad callback fires,
                // the home screen opens and this activity finishes. The mode and title below are
                // still set meanwhile.
                if (!PinManager.get.isOn()) {
                    App.get().showAds(new Callback() {
                        @Override
                        public void callBack(Object data, int code) {
                            startActivity(new Intent(PinCodeActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    });
                }
                action = Action.UNLOCK;
                title.setText("Enter PinCode");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyAdmobController.showQCBanner(this);
    }

    private void initView() {
        title = findViewById(R.id.tvTitlePin);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        pinLockView = findViewById(R.id.pin_lock_view);
        pinLockView.attachIndicatorDots(mIndicatorDots);
        pinLockView.setPinLockListener(mPinLockListener);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (action == Action.ON) {
                // First pass of the ON flow: the entry is kept and asked for again, not saved yet.
                if (pinStep == 0) {
                    pinStep = 1;
                    pinCheck = pin;
                    title.setText("Enter PinCode again");
                    mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
                    pinLockView.resetPinLockView();
                } else {
                    // Only a matching second entry is saved and turns the lock on. A mismatch
                    // leaves pinStep at 1, so the next entry is compared with the first again; for
                    // example 1234 then 1243 fails, and a further 1234 succeeds.
                    if (pin.equals(pinCheck)) {
                        PinManager.get.setPin(pin);
                        PinManager.get.setOn(true);
                        Toast.makeText(PinCodeActivity.this, "Success!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        setError(mIndicatorDots);
                        pinLockView.resetPinLockView();
                        Toast.makeText(PinCodeActivity.this, "Unstable PinCode!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (action == Action.OFF) {
                // Disabling needs the stored PIN; if none was ever saved, getPin returns its
                // default, and that default must be typed.
                if (PinManager.get.getPin().equals(pin)) {
                    Toast.makeText(PinCodeActivity.this, "Disable PinCode!", Toast.LENGTH_SHORT).show();
                    PinManager.get.setOn(false);
                    finish();
                } else {
                    setError(mIndicatorDots);
                    mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
                    pinLockView.resetPinLockView();
                }
            } else {
                // On a correct PIN an ad is shown first, and only its callback opens the home
                // screen and finishes this activity.
                if (PinManager.get.getPin().equals(pin)) {
                    Toast.makeText(PinCodeActivity.this, "Success!", Toast.LENGTH_SHORT).show();
                    App.get().showAds(new Callback() {
                        @Override
                        public void callBack(Object data, int code) {
                            startActivity(new Intent(PinCodeActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    });
                } else {
                    Toast.makeText(PinCodeActivity.this, "Fail!", Toast.LENGTH_SHORT).show();
                    setError(mIndicatorDots);
                    mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
                    pinLockView.resetPinLockView();
                }
            }
        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {

        }
    };


    /**
     * Vibrates for 250 ms when the device has a vibrator, then rocks the given view through 0, 10,
     * 0, -10 and 0 degrees. With a 50 ms duration and 5 repeats the rock plays 6 times, about 300
     * ms in all.
     */
    private void setError(View mIndicatorDots) {
        Vibrator vibrator = (Vibrator) mIndicatorDots.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(250);
        }
        ObjectAnimator oa = ObjectAnimator.ofFloat(mIndicatorDots, "rotation", 0f, 10f, 0f, -10f, 0f);
        oa.setRepeatCount(5);
        oa.setDuration(50);
        oa.start();
    }

    /**
     * The three flows picked from the intent action: "on" gives ON, "off" gives OFF, and anything
     * else gives UNLOCK.
     */
    public enum Action {
        ON, OFF, UNLOCK
    }
}
