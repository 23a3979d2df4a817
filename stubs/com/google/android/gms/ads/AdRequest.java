// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad content, no traffic.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * A request for an ad. It fills when the device has an active, connected network and fails with
 * a network error otherwise; the answer comes later on the main thread, as a real load's does.
 */
public class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    void send(Context context, final AdListener listener) {
        NetworkInfo network = ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only connectivity decides here; the real SDK asks ad servers and can fail online too,
        // e.g. with no fill.
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (online) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
