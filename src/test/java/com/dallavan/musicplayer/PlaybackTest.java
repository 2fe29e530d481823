/*
 * Drives PlaybackService through the two home-screen widgets and the song list.
 * ShadowAppWidgetManager renders each widget's RemoteViews, so buttons can be clicked and texts
 * read. Each widget button starts the service, so press runs the started services before the view
 * is read again. Songs last 60 s of looper time, and the repeat test advances the main looper 61 s
 * to reach a track's completion.
 */
package com.dallavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.activity.SplashActivity;
import com.dallavan.musicplayer.fragment.DetailFragment;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider4x4;
import com.dallavan.musicplayer.service.PlaybackService;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.PlayerState;
import com.dallavan.musicplayer.util.PrefKeys;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class PlaybackTest extends AppTestBase {

    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private void press(int widgetId, int buttonId) {
        widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
        runStartedServices();
    }

    private String shown(int widgetId, int viewId) {
        View view = widgets.getViewFor(widgetId).findViewById(viewId);
        // Text views give their text; any other view reports "shown" or "hidden". One helper thus
        // reads both the title and the play and pause buttons.
        return view instanceof TextView ? ((TextView) view).getText().toString() : view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private int icon(int widgetId, int viewId) {
        // The resource id the button's drawable came from, which tells icon states apart.
        return shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetShowsTheSongPlayedFromTheListAndItsButtonsControlPlayback() {
        int id = widgets.createWidget(MusicWidgetProvider.class, R.layout.music_widget_provider_layout);
        // Before any playback, the widget shows the placeholder title.
        assertEquals("No song selected", shown(id, R.id.song_title));
        // Page 0, position 1 is Song 2, because positions start at 0.
        tapSong(startApp(), 0, 1);
        assertTrue(PlayerState.isPlaying);
        assertEquals("Song 2", shown(id, R.id.song_title));
        assertEquals("hidden", shown(id, R.id.btn_play));
        assertEquals("shown", shown(id, R.id.btn_pause));

        // Pause keeps the track. Next moves from Song 2 to Song 3 and plays, and previous returns
        // to Song 2.
        press(id, R.id.btn_pause);
        assertFalse(PlayerState.isPlaying);
        assertEquals("shown", shown(id, R.id.btn_play));
        press(id, R.id.btn_next_song);
        assertTrue(PlayerState.isPlaying);
        assertEquals("Song 3", shown(id, R.id.song_title));
        press(id, R.id.btn_pre_song);
        assertEquals("Song 2", shown(id, R.id.song_title));
    }

    @Test
    public void bigWidgetPlaysTheLastSavedSongAndOpensTheApp() {
        // The saved SONG_ID is 4, and the provider's _id filter returns Song 4 for the widget
        // before the app has run.
        AppUtils.getPrefs(app).edit().putLong(PrefKeys.SONG_ID, 4).apply();
        int id = widgets.createWidget(MusicWidgetProvider4x4.class, R.layout.music_widget_provider_layout_4x4);
        assertEquals("Song 4", shown(id, R.id.song_title));
        press(id, R.id.btn_play);
        assertTrue(PlayerState.isPlaying);
        assertEquals("shown", shown(id, R.id.btn_pause));

        // The thumbnail opens the app through SplashActivity.
        widgets.getViewFor(id).findViewById(R.id.song_thumbnail).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsTheLastPlayedSongsUpToTheChosenCount() {
        MainActivity main = startApp();
        // Plays Song 1, then sends five ACTION_NEXT intents straight to the service, so Songs 1 to
        // 6 have each played once.
        tapSong(main, 0, 0);
        for (int i = 1; i < SONGS; i++) {
            service.withIntent(new Intent(PlaybackService.ACTION_NEXT)).startCommand(0, 0);
        }
        tapSetting(main, R.id.num_of_song_history);
        // The first choice in the count dialog is 5, as the pref check below confirms.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);

        assertEquals(5, AppUtils.getPrefs(app).getInt(PrefKeys.PREF_NUM_OF_SONG_HISTORY, 50));
        ListView history = (ListView) player(main).getFragment(DetailFragment.TYPE_HISTORY).getView();
        // Newest first: six songs played but only five are kept. Song 6 heads the list, Song 2
        // ends it, and Song 1 is dropped.
        assertEquals(5, history.getCount());
        assertEquals("Song 6 - Artist 6", history.getItemAtPosition(0).toString());
        assertEquals("Song 2 - Artist 2", history.getItemAtPosition(4).toString());
    }

    @Test
    public void shuffleTogglesRepeatCyclesAndCompletionFollowsRepeat() {
        int id = widgets.createWidget(MusicWidgetProvider.class, R.layout.music_widget_provider_layout);
        // Position 4 is Song 5.
        tapSong(startApp(), 0, 4);
        press(id, R.id.btn_shuffle);
        assertTrue(AppUtils.getPrefs(app).getBoolean(PrefKeys.PREF_SHUFFLE, false));
        assertEquals(R.drawable.ic_shuffle, icon(id, R.id.btn_shuffle));
        // The second tap turns shuffle off again, so the completions below follow list order.
        press(id, R.id.btn_shuffle);

        // Two taps from the starting mode reach repeat-one.
        press(id, R.id.btn_repeat);
        press(id, R.id.btn_repeat);
        assertTrue(AppUtils.getPrefs(app).getBoolean(PrefKeys.PREF_REPEAT_ONE, false));
        assertEquals(R.drawable.ic_repeat_one, icon(id, R.id.btn_repeat));
        // 61 s passes the 60 s track, so it completes and Song 5 starts again under repeat-one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Song 5", shown(id, R.id.song_title));
        assertTrue(PlayerState.isPlaying);

        // A third tap leaves repeat-one with repeat-all false. Completion moves Song 5 to Song 6,
        // and at the end of the six-song list playback stops on Song 6.
        press(id, R.id.btn_repeat);
        assertFalse(AppUtils.getPrefs(app).getBoolean(PrefKeys.PREF_REPEAT_ALL, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Song 6", shown(id, R.id.song_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(PlayerState.isPlaying);
        assertEquals("Song 6", shown(id, R.id.song_title));
    }
}
