/*
 * Stand-in for the PinLockView library's IndicatorDots (com.andrognito.pinlockview), which no
 * registry here serves. Written from this app's callers: a row of one dot per PIN digit, filled as
 * digits are typed.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    public enum IndicatorType {
        FIXED
    }

    private static final int FILLED_COLOR = Color.parseColor("#1877F2");
    private static final int EMPTY_COLOR = Color.parseColor("#C8CCD2");

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PinLockView.PIN_LENGTH; i++) {
            View dot = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        updateDots(0);
    }

    /** The dots are always fixed: one for each digit of the PIN. */
    public void setIndicatorType(IndicatorType type) {
    }

    /** Fills the first pinLength dots. */
    void updateDots(int pinLength) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i < pinLength ? FILLED_COLOR : EMPTY_COLOR);
            getChildAt(i).setBackground(shape);
        }
    }
}
