// Stand-in for Unity Ads (com.unity3d.ads, not served here): a plain ad service that loads every
// placement at once and logs each interstitial it is asked to show.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        listener.onUnityAdsAdLoaded(placementId);
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options) {
        Log.i("UnityAds", "Interstitial shown: " + placementId);
    }
}
