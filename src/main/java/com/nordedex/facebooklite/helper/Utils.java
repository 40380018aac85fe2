package com.nordedex.facebooklite.helper;

import android.net.Uri;

public class Utils {
    /**
     * True when the URL's host is facebook.com or one of its subdomains.
     */
    public static boolean isFB(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("facebook.com") || host.endsWith(".facebook.com"));
    }
}
