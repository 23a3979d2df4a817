// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad content, no traffic.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /**
     * Does nothing here; the real call starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }

    /** A rewarded video ad that loads and shows as an InterstitialAd does, until destroyed. */
    public static RewardedVideoAd getRewardedVideoAdInstance(final Context context) {
        return new RewardedVideoAd() {
            private final InterstitialAd ad = new InterstitialAd(context);
            private boolean destroyed;

            // The unit id is ignored here.
            public void loadAd(String adUnitId, AdRequest request) {
                ad.loadAd(request);
            }

            public boolean isLoaded() {
                return !destroyed && ad.isLoaded();
            }

            public void show() {
                ad.show();
            }

            public void destroy(Context context) {
                destroyed = true;
            }
        };
    }
}
