// Stand-in for the Google Mobile Ads SDK: the state handed over when initialising ends.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
