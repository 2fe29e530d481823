package com.dallavan.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the maker's store helper, which is not published: opens a package's store page in
 * the store app, or in the browser where no store app is installed.
 */
public class StoreUtils {

    public static final String MARKET_PAGE = "market://details?id=";
    public static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void openAppPage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_PAGE + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE + packageName)));
        }
    }
}
