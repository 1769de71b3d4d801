// Stand-in for Google Mobile Ads' InitializationStatus (a type only: the stand-in has no mediation adapters).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
