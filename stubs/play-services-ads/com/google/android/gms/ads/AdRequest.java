// Stand-in for Google Mobile Ads (no registry here serves it): a request carries no options here.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * This stub's Builder only builds; the library's also takes options such as keywords.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
