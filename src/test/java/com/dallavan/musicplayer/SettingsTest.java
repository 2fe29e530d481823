/*
 * Checks rows of the Settings page in a started app. The language list saves a code, updates its
 * summary, and takes effect on the next startApp. The theme row leads to Home, where choosing a
 * theme changes the saved index, the dialog theme and the light-theme attribute. The rate,
 * feedback, share and more-apps rows must launch the expected intents or dialog.
 */
package com.dallavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.core.CrsDialogFragment;
import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.fragment.HomeFragment;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.PrefKeys;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    /**
     * The application id, which the store and share links end with.
     */
    private static final String PACKAGE = "com.mp3.music.download.search.musicplayer.pro.unlimited";

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void languageIsSavedShownAndUsedAtTheNextStart() {
        MainActivity main = startApp();
        TextView summary = tapSetting(main, R.id.language).getView().findViewById(R.id.language_summary);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the language list is French, saved as "fr".
        shadowOf(items).performItemClick(1);

        assertEquals("fr", AppUtils.getPrefs(app).getString(PrefKeys.PREF_LANGUAGE, null));
        assertEquals("French", summary.getText().toString());
        assertEquals(app.getString(R.string.restart_to_apply_change), ShadowToast.getTextOfLatestToast());
        // A new startApp applies the saved language to the activity's configuration.
        assertEquals("fr", startApp().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void changeThemeOpensHomeWhereAThemeIsChosen() {
        MainActivity main = startApp();
        tapSetting(main, R.id.change_theme);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        ((ListView) home.getView()).performItemClick(null, 1, 1);

        // Theme index 1 is a dark theme: the dialog theme is the dark AlertDialog style, and
        // isLightTheme resolves to 0.
        assertEquals(1, AppUtils.getPrefs(app).getInt(PrefKeys.PREF_THEME_INDEX, 0));
        assertEquals(R.style.Theme_AppCompat_Dialog_Alert, AppUtils.getDialogTheme(app));
        TypedValue light = new TypedValue();
        startApp().getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void rateFeedbackShareAndMoreAppsRowsReachTheirTargets() {
        MainActivity main = startApp();
        tapSetting(main, R.id.rate_us);
        assertEquals("market://details?id=" + PACKAGE, nextStarted().getDataString());

        tapSetting(main, R.id.feedback);
        // Feedback goes through a chooser, so the mail intent is the chooser's EXTRA_INTENT; share
        // works the same way.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("Music Player", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tapSetting(main, R.id.share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PACKAGE));

        tapSetting(main, R.id.more_app);
        // More apps shows a dialog fragment found by its tag.
        CrsDialogFragment more = (CrsDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment");
        assertTrue(more.getDialog().isShowing());
    }
}
