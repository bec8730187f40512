// Stand-in for Google Mobile Ads (no registry here serves it): a banner view that serves no ads.
// loadAd reports onAdFailedToLoad(no fill) on the main looper, to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The library throws when ad size or unit ID is unset; this stub checks neither.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(3); // 3: no fill
            }
        });
    }

    public void pause() {
        // no ad is shown, so there is nothing to pause
    }

    public void resume() {
        // no ad is shown, so there is nothing to resume
    }

    public void destroy() {
        adListener = null;
    }
}
