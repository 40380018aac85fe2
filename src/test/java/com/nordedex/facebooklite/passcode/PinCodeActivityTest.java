/*
 * Drives the PIN screen through its three modes, picked by the intent action: none to unlock, "on"
 * to set a PIN and "off" to remove it. Each test sets PinManager state first, opens the screen
 * with open and types on the keypad with type. It then checks toasts, titles, the stored PIN, and
 * whether the screen finished or started the home screen.
 */
package com.nordedex.facebooklite.passcode;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PinCodeActivityTest extends AppTestCase {

    private PinCodeActivity open(String action) {
        return Robolectric.buildActivity(PinCodeActivity.class, new Intent().setAction(action)).setup().get();
    }

    /** Taps the keys of the PIN pad. */
    private static void type(PinCodeActivity activity, String keys) {
        // Clicks the key whose label equals each character in turn. Every child of the pad is cast
        // to Button, which holds for the keypad used here; the blank key and the Delete key never
        // match a single digit.
        ViewGroup pad = activity.findViewById(R.id.pin_lock_view);
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                Button button = (Button) pad.getChildAt(i);
                if (button.getText().toString().equals(String.valueOf(key))) button.performClick();
            }
        }
    }

    private static String title(PinCodeActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitlePin)).getText().toString();
    }

    @Test
    public void withNoPinUnlockGoesStraightHome() {
        // The PIN is off unless a test turns it on, so unlocking goes home without showing the
        // pad.
        PinCodeActivity activity = open(null);
        started(HomeActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withPinOnTheRightPinUnlocksAndAWrongOneIsRefused() {
        PinManager.get.setPin("2468");
        PinManager.get.setOn(true);
        PinCodeActivity activity = open(null);
        assertEquals("Enter PinCode", title(activity));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Four digits complete an attempt: 1111 differs from 2468, so the Fail toast shows and
        // nothing starts.
        type(activity, "1111");
        assertEquals("Fail!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // the pad was reset, so four new digits make a new attempt
        type(activity, "2468");
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        started(HomeActivity.class);
    }

    @Test
    public void closeButtonFinishes() {
        PinManager.get.setOn(true);
        PinCodeActivity activity = open(null);
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setPinStoresTwoEqualEntries() {
        PinCodeActivity activity = open("on");
        assertEquals("Enter new PinCode", title(activity));
        type(activity, "1357");
        assertEquals("Enter PinCode again", title(activity));
        type(activity, "1357");
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertTrue(PinManager.get.isOn());
        assertEquals("1357", PinManager.get.getPin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setPinRefusesDifferentEntries() {
        PinCodeActivity activity = open("on");
        type(activity, "1357");
        // Two different entries leave the PIN off and at its default 0000, and keep the screen
        // open for another try.
        type(activity, "1358");
        assertEquals("Unstable PinCode!", ShadowToast.getTextOfLatestToast());
        assertFalse(PinManager.get.isOn());
        assertEquals("0000", PinManager.get.getPin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void removePinNeedsTheRightPin() {
        PinManager.get.setPin("2468");
        PinManager.get.setOn(true);
        PinCodeActivity activity = open("off");
        assertEquals("Disable PinCode", title(activity));
        // A wrong PIN leaves the PIN on and the screen open; the right one then disables it and
        // closes the screen.
        type(activity, "8642");
        assertTrue(PinManager.get.isOn());
        assertFalse(activity.isFinishing());

        type(activity, "2468");
        assertEquals("Disable PinCode!", ShadowToast.getTextOfLatestToast());
        assertFalse(PinManager.get.isOn());
        assertTrue(activity.isFinishing());
    }
}
