/*
 * Keeps user settings in the default shared preferences: one boolean for each Value, plus a
 * notification interval. Each flag is stored under its enum constant's name, so renaming a
 * constant loses its saved value. getTimeIntNotification maps the stored interval in milliseconds
 * to a position in a fixed list.
 */
package com.nordedex.facebooklite.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum Setting {
    get;

    public void update(Context context, Value value, Boolean update) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(value.toString(), update).apply();
    }

    /**
     * Every flag defaults to false except SHOW_NOTIFICATION, which defaults to true. The final
     * return false is reached only for a constant that the switch does not list.
     */
    public Boolean get(Context context, Value value) {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(context);
        switch (value) {
            case LOAD_IMAGE:
            case DARK_MODE:
            case VIBRATE:
            case HIDE_SPONSORED:
            case HIDE_BIRTHDAY:
                return shp.getBoolean(value.toString(), false);
            case SHOW_NOTIFICATION:
                return shp.getBoolean(value.toString(), true);

        }
        return false;
    }


    public enum Value {
        DARK_MODE, LOAD_IMAGE, SHOW_NOTIFICATION, VIBRATE, HIDE_SPONSORED, HIDE_BIRTHDAY,
    }

    public int getTimeNotification(Context context) {
        // The interval is stored in milliseconds and defaults to 1000 when it was never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("time_noti", 1000);
    }

    public void setTimeNotification(Context context, int timeNoti) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("time_noti", timeNoti).apply();
    }

    /**
     * Maps the stored interval to an index from 0 to 9 over ten fixed intervals, from 10 seconds
     * up to 6 hours; for example, 120000 ms gives 2. Any other value, the 1000 ms default
     * included, gives 0, the same as 10 seconds.
     */
    public int getTimeIntNotification(Context context) {
        int position = 0;
        switch (getTimeNotification(context)) {
            case 10 * 1000:
                position = 0;
                break;
            case 60 * 1000:
                position = 1;
                break;
            case 2 * 60 * 1000:
                position = 2;
                break;
            case 3 * 60 * 1000:
                position = 3;
                break;
            case 5 * 60 * 1000:
                position = 4;
                break;
            case 15 * 60 * 1000:
                position = 5;
                break;
            case 30 * 60 * 1000:
                position = 6;
                break;
            case 60 * 60 * 1000:
                position = 7;
                break;
            case 3 * 60 * 60 * 1000:
                position = 8;
                break;
            case 6 * 60 * 60 * 1000:
                position = 9;
        }
        return position;
    }


}
