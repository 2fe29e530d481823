package com.dallavan.core;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service, which is not rebuilt: showing an interstitial only logs.
 */
public class AdManager {

    public static void showInterstitial(Activity activity) {
        Log.i("AdManager", "ad stand-in: no interstitial shown in " + activity.getClass().getSimpleName());
    }
}
