/*
 * Receives GpsHelper's result as "longitude,latitude", or "0,0" when no location is available.
 */
package com.rennetro.pay.merchant;

public interface OnGpsResultListener {
    void onGps(String data);
}
