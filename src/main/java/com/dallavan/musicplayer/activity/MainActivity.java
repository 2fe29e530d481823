/*
 * Hosts the main screen. Before any view exists, it swaps the base context for one in the saved
 * language. Then it applies the saved theme, puts a PlayerFragment into content_layout and asks
 * for storage and microphone permissions, reloading the song lists once the user answers. The
 * options menu either lays a VisualizerFragment over the pager on the back stack or opens the
 * sleep-timer dialog. On destroy it passes null to the VisualizerManager singleton's attach.
 */
package com.dallavan.musicplayer.activity;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dallavan.core.AdManager;
import com.dallavan.musicplayer.fragment.HomeFragment;
import com.dallavan.musicplayer.fragment.PlayerFragment;
import com.dallavan.musicplayer.fragment.VisualizerFragment;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.DialogUtils;
import com.dallavan.musicplayer.util.PrefKeys;
import com.dallavan.musicplayer.visualizer.VisualizerManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import java.util.Locale;

/**
 * The main screen: PlayerFragment's pages in content_layout, in the saved theme and language.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // With no saved language the system locale stays. Otherwise a copy of the current
        // configuration gets the new locale, so the system's own configuration object is left as
        // it is.
        String language = AppUtils.getPrefs(base).getString(PrefKeys.PREF_LANGUAGE, null);
        if (language != null) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(new Locale(language));
            // attachBaseContext runs before onCreate, so every resource this activity loads,
            // strings included, comes from this localized context.
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it. The saved index picks from HomeFragment.THEMES, and 0 is used when nothing is saved.
        setTheme(HomeFragment.THEMES[AppUtils.getPrefs(this).getInt(PrefKeys.PREF_THEME_INDEX, 0)]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreate, such as a theme change or a rotation, the fragment manager restores
        // the PlayerFragment itself, so adding one again would stack a second pager. commitNow
        // makes the fragment exist before the permission callback can look for it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, new PlayerFragment())
                    .commitNow();
        }
        // The song lists need storage, the visualizer the microphone.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Called whatever the user chose; reloading the lists picks up the songs
                        // once storage reading is allowed.
                        AppUtils.refreshUi(MainActivity.this);
                    }
                })
                .check();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_visualizer:
                // add, not replace: the visualizer lies over the pager, which stays alive
                // underneath, and Back pops it off again.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_layout, new VisualizerFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.action_sleep_timer:
                DialogUtils.showTimerDialog(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // The visualizer singleton is static and outlives the activity, so it is detached here
        // before the activity goes.
        VisualizerManager.getInstance().attach(null);
        super.onDestroy();
    }

    public void showAd() {
        AdManager.showInterstitial(this);
    }
}
