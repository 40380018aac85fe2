/*
 * Constants for analytics and ad setup, shared by App and the ad controller.
 */
package com.nordedex.facebooklite.ads;

public class Config {
    public static final String GA = "UA-XXXXXXXXX-X";
    /**
     * Milliseconds (30 * 1000 = 30000, thirty seconds) that must pass after an interstitial closes
     * before the gated show method will display another.
     */
    static final int TIME_LOAD_ADs = 30 * 1000;
    static final String ADS_BANNER_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
    static final String ADS_INTER_ID_TEST = "ca-app-pub-3940256099942544/1033173712";

    static final String ADS_BANNER_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
    static final String ADS_INTER_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
}
