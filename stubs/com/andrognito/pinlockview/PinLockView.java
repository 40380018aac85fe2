/*
 * Stand-in for the PinLockView library's keypad (com.andrognito.pinlockview), which no registry
 * here serves. Written from this app's callers: a grid of the digits 0-9 and a delete key that
 * builds a PIN of PIN_LENGTH digits and reports each change to a PinLockListener.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * In this stub the keypad is a GridLayout of Buttons labelled with text, unlike the library's
 * PinLockView, which is a RecyclerView; the PIN length is fixed at 4 here, while the library lets
 * it be set.
 */
public class PinLockView extends GridLayout {
    public static final int PIN_LENGTH = 4;
    private static final String DELETE = "Delete";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (final String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setVisibility(key.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (key.equals(DELETE)) {
                        delete();
                    } else {
                        type(key);
                    }
                }
            });
            addView(button);
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void resetPinLockView() {
        setPin("");
    }

    private void type(String digit) {
        if (pin.length() >= PIN_LENGTH) {
            return;
        }
        setPin(pin + digit);
        if (listener == null) {
            return;
        }
        listener.onPinChange(pin.length(), pin);
        if (pin.length() == PIN_LENGTH) {
            listener.onComplete(pin);
        }
    }

    private void delete() {
        if (pin.isEmpty()) {
            return;
        }
        setPin(pin.substring(0, pin.length() - 1));
        if (listener == null) {
            return;
        }
        listener.onPinChange(pin.length(), pin);
        if (pin.isEmpty()) {
            listener.onEmpty();
        }
    }

    private void setPin(String pin) {
        this.pin = pin;
        if (indicatorDots != null) {
            indicatorDots.updateDots(pin.length());
        }
    }
}
