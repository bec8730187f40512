// Stand-in for Google Mobile Ads (no registry here serves it): the listener the activities extend.
package com.google.android.gms.ads;

/**
 * Unlike the library's AdListener, this stub has only these two callbacks, without onAdOpened or
 * onAdClosed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
        // nothing by default: subclasses override what they need
    }

    public void onAdFailedToLoad(int errorCode) {
        // nothing by default: subclasses override what they need
    }
}
