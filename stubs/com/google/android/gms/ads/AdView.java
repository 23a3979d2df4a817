// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad content, no traffic.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner slot. It draws nothing; its listener hears how each load ends. */
public class AdView extends View {

    private AdListener adListener = new AdListener();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener set when the answer comes hears it, even one set after this call. */
    public void loadAd(AdRequest request) {
        // No check that ad size and unit id are set, which the real AdView demands.
        request.send(getContext(), new AdListener() {
            @Override
            public void onAdLoaded() {
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }
}
