// Stand-in for the Google Mobile Ads SDK: every load ends in this error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    public static LoadAdError noAdService() {
        return new LoadAdError("No ad service in this build: ads are never filled.");
    }
}
