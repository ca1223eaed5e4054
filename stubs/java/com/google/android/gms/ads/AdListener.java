/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (the ad service cannot be had here): its
 * callbacks do nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
