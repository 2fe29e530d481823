/*
 * Static helpers shared across the app: access to the single preference file, the dialog theme
 * matching the chosen app theme, reloading the main screen's lists, and intents for rating,
 * mailing and sharing the app. refreshUi walks from the activity's content_layout to the
 * PlayerFragment and then to each of its pages.
 */
package com.dallavan.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dallavan.core.StoreUtils;
import com.dallavan.musicplayer.fragment.DetailFragment;
import com.dallavan.musicplayer.fragment.PlayerFragment;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

public class AppUtils {

    /**
     * The app's one preference file, the default SharedPreferences.
     */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the same preferences as getPrefs.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return getPrefs(context);
    }

    /**
     * The dialog theme that matches the theme chosen in HomeFragment: 1 is the dark one.
     */
    public static int getDialogTheme(Context context) {
        // Index 1 picks the dark alert theme; any other value, including the default 0, picks the
        // light one.
        return getPrefs(context).getInt(PrefKeys.PREF_THEME_INDEX, 0) == 1
                ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert;
    }

    /**
     * Reloads every song list that the main screen shows.
     */
    public static void refreshUi(Context context) {
        // A plain Context, such as a service, has no fragments to reach.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        // Lists are found only while the pager is the fragment in content_layout. Pages the pager
        // has not made yet come back null and fail the type check; they load their lists
        // themselves when their views are created.
        Fragment content = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (content instanceof PlayerFragment) {
            for (int i = 0; i < PlayerFragment.PAGE_COUNT; i++) {
                Fragment page = ((PlayerFragment) content).getFragment(i);
                // The Settings page fails this type check and is skipped.
                if (page instanceof DetailFragment) {
                    ((DetailFragment) page).refreshList();
                }
            }
        }
    }

    public static void rateApp(Activity activity, String packageName) {
        StoreUtils.openAppPage(activity, packageName);
    }

    public static void sendEmail(Activity activity, String subject, String address) {
        // ACTION_SENDTO with a mailto Uri limits the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public static void shareApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share_text takes two format arguments: the app name, and the store web page followed by
        // the package name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text,
                activity.getString(R.string.app_name), StoreUtils.WEB_PAGE + packageName));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
