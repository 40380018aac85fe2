/*
 * Listener the ad code calls once an action may continue.
 */
package com.nordedex.facebooklite.ads;

public interface Callback {
    void callBack(Object data, int requestCode);
}
