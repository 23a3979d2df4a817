// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad content, no traffic.
package com.google.android.gms.ads;

/** Hears what becomes of an ad; each method does nothing unless overridden. */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
