/*
 * Base for the app's Robolectric tests. Before each test it clears static state, grants storage
 * and audio permissions, and registers the Songs provider under the media authority. It also tells
 * ShadowMediaPlayer that each song file lasts 60 seconds. Helpers start the app through
 * SplashActivity, tap settings rows and song rows, and run the app's started services. Robolectric
 * does not run started services itself, so each test calls runStartedServices after anything that
 * starts PlaybackService. All intents go to one ServiceController, which is destroyed after the
 * test.
 */
package com.dallavan.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.activity.SplashActivity;
import com.dallavan.musicplayer.fragment.PlayerFragment;
import com.dallavan.musicplayer.fragment.SettingsFragment;
import com.dallavan.musicplayer.service.PlaybackService;
import com.dallavan.musicplayer.util.PlayerState;
import com.karumi.dexter.Dexter;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts the app as the launcher does, with six songs in a stand-in media store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final int SONGS = 6;

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetApp() {
        // Dexter's static instance would otherwise carry over from the previous test in the same
        // JVM.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        // PlayerState is static too, so it is reset here for the same reason.
        PlayerState.playlist = new ArrayList<>();
        PlayerState.currentIndex = -1;
        PlayerState.isPlaying = false;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // "media" is the authority MediaStore content URIs use, so the app's song queries land in
        // Songs.
        Robolectric.setupContentProvider(Songs.class, "media");
        for (int i = 1; i <= SONGS; i++) {
            // Each song file gets a 60 000 ms duration and no preparation delay, so it starts at
            // once and completes after one minute of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
    }

    /**
     * Built on the first started intent and reused, so later intents reach the same
     * PlaybackService instance.
     */
    protected ServiceController<PlaybackService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Runs the services that the app started, as Android would, after the widget's 300 ms delay.
     */
    protected void runStartedServices() {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Drains every queued start intent in order, and each goes through onStartCommand on the
        // one controller.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(PlaybackService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
        // Lets UI updates posted by the service run before the test reads views.
        idle();
    }

    protected MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Built from the intent SplashActivity launched, so any extras it set come along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    protected static PlayerFragment player(MainActivity main) {
        // The player fragment fills content_layout, and its pages are reached by index through
        // getFragment.
        return (PlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /**
     * Taps a row of the Settings page.
     */
    protected static SettingsFragment tapSetting(MainActivity main, int rowId) {
        SettingsFragment settings = (SettingsFragment) player(main).getFragment(PlayerFragment.PAGE_SETTINGS);
        settings.getView().findViewById(rowId).performClick();
        idle();
        return settings;
    }

    protected void tapSong(MainActivity main, int page, int position) {
        ListView list = (ListView) player(main).getFragment(page).getView();
        // Fires the list's item-click listener with position as both position and id, and no row
        // view.
        list.performItemClick(null, position, position);
        runStartedServices();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device's songs: id, title "Song i", artist "Artist i", file /music/i.mp3.
     */
    public static class Songs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 1; i <= SONGS; i++) {
                // A selection starting with _id keeps only the row whose id equals the first
                // argument; any other selection returns all six rows. Values follow the caller's
                // projection order, so that projection must list five columns: id, title, artist,
                // path, and a fifth that is again i.
                if (!selection.startsWith("_id") || args[0].equals(String.valueOf(i))) {
                    cursor.addRow(new Object[]{i, "Song " + i, "Artist " + i, "/music/" + i + ".mp3", i});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing and report null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
