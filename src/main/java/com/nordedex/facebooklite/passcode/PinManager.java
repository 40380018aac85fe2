/*
 * Stores the PIN and whether the PIN lock is enabled in the app's default shared preferences,
 * under the keys "pin" and "isOn"; reads fall back to "0000" and false, and writes go through
 * apply, so they are saved asynchronously.
 */
package com.nordedex.facebooklite.passcode;

import android.preference.PreferenceManager;

import com.nordedex.facebooklite.App;

public enum PinManager {
    get;

    public String getPin() {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getString("pin", "0000");
    }

    public Boolean isOn() {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getBoolean("isOn", false);
    }

    public void setOn(Boolean on) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putBoolean("isOn", on).apply();
    }

    public void setPin(String pin) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putString("pin", pin).apply();
    }
}
