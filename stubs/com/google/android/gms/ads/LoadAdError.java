package com.google.android.gms.ads;

/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members that the app
 * calls. No ad is ever loaded or served.
 */
public final class LoadAdError {
    /**
     * Always the same text here; the real error carries the reason the request failed.
     */
    public String getMessage() {
        return "No fill";
    }
}
