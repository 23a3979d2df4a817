// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad content, no traffic.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad. show() puts nothing on the screen, but uses the loaded ad up. */
public class InterstitialAd {

    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Ignored here; the real loadAd throws unless an id was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        request.send(context, new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
