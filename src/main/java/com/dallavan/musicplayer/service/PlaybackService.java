/*
 * A started service that plays through PlayerState's shared playlist with one lazily made
 * MediaPlayer. Each start command puts the service in the foreground and runs one action: play,
 * pause, step forward or back, toggle shuffle, or cycle repeat in the prefs. Every change of state
 * ends by redrawing both widget sizes. When a track finishes, the next step depends on the cached
 * repeat-one flag, the shuffle and repeat-all prefs, and the position in the list. The repeat-one
 * flag is read from prefs at creation and then changes only through messages to the static
 * handler.
 */
package com.dallavan.musicplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dallavan.musicplayer.activity.SplashActivity;
import com.dallavan.musicplayer.model.Track;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider4x4;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.MediaHelper;
import com.dallavan.musicplayer.util.PlayerState;
import com.dallavan.musicplayer.util.PrefKeys;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Plays PlayerState's playlist and answers the widgets' actions.
 */
public class PlaybackService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_SHUFFLE = "action_play_shuffle_widget";
    public static final String ACTION_REPEAT = "action_play_repeat_widget";
    /**
     * The message whose obj is the repeat-one flag, sent by the widgets on every redraw.
     */
    public static final int MSG_REPEAT_ONE = 10;
    /**
     * A single id, so each startForeground replaces the same notification rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    /**
     * Set while the service exists.
     */
    public static Handler handler;

    private MediaPlayer player;
    private Track loadedTrack;
    /**
     * A cached copy of PREF_REPEAT_ONE that onCompletion reads. cycleRepeat writes only the pref,
     * so this field changes only when a MSG_REPEAT_ONE message arrives.
     */
    private boolean repeatOne;
    private final Random random = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        repeatOne = AppUtils.getPrefs(this).getBoolean(PrefKeys.PREF_REPEAT_ONE, false);
        // Bound to the main looper, the thread that also runs the start commands and the player's
        // callbacks, so repeatOne is only touched from one thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REPEAT_ONE) {
                    // msg.obj must be a Boolean; a null obj would throw while unboxing.
                    repeatOne = (Boolean) msg.obj;
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, the service must go to the foreground promptly.
        startForeground(NOTIFICATION_ID, buildNotification());
        // A null intent or an unknown action matches no branch, leaving only the foreground
        // notification.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_NEXT.equals(action)) {
            skip(1);
        } else if (ACTION_PREVIOUS.equals(action)) {
            skip(-1);
        } else if (ACTION_SHUFFLE.equals(action)) {
            SharedPreferences prefs = AppUtils.getPrefs(this);
            // Flips the saved flag. skip and onCompletion read it fresh each time, so the change
            // takes effect on the next step.
            prefs.edit().putBoolean(PrefKeys.PREF_SHUFFLE, !prefs.getBoolean(PrefKeys.PREF_SHUFFLE, false)).apply();
            updateWidgets(this);
        } else if (ACTION_REPEAT.equals(action)) {
            cycleRepeat();
            updateWidgets(this);
        }
        // If the process is killed, the service stays stopped until something starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Resumes the loaded track, or starts the current one; with no playlist, the last played.
     */
    private void play() {
        // When started with nothing queued, for example from a widget, the last played id saved
        // under SONG_ID becomes a one-track playlist. If that id no longer matches a song, nothing
        // plays.
        if (PlayerState.playlist.isEmpty()) {
            Track last = MediaHelper.getTrackById(this, AppUtils.getPrefs(this).getLong(PrefKeys.SONG_ID, 0L));
            if (last == null) {
                return;
            }
            PlayerState.playlist.add(last);
            PlayerState.currentIndex = 0;
        }
        Track current = PlayerState.currentTrack();
        // Identity comparison: playback resumes only if the very Track object now current is the
        // one prepared. After DetailFragment builds a new playlist, even the same song is a new
        // object, so it is reloaded from the start.
        if (player != null && current != null && current == loadedTrack) {
            player.start();
            PlayerState.isPlaying = true;
            updateWidgets(this);
        } else {
            playCurrent();
        }
    }

    private void pause() {
        // Only a playing player is paused. The flag and the widgets are updated either way, so a
        // pause with nothing loaded still shows the paused state.
        if (player != null && PlayerState.isPlaying) {
            player.pause();
        }
        PlayerState.isPlaying = false;
        updateWidgets(this);
    }

    /**
     * Moves by step through the playlist, round the ends, or to a random track under shuffle.
     */
    private void skip(int step) {
        int size = PlayerState.playlist.size();
        if (size == 0) {
            return;
        }
        if (AppUtils.getPrefs(this).getBoolean(PrefKeys.PREF_SHUFFLE, false)) {
            // Shuffle ignores step, so previous is random too, and it can pick the same index
            // again.
            PlayerState.currentIndex = random.nextInt(size);
        } else {
            // Adding size keeps a negative remainder in range. For example, from index 0 with step
            // -1 and size 5, (0 - 1) % 5 = -1, then (-1 + 5) % 5 = 4, the last track.
            PlayerState.currentIndex = ((PlayerState.currentIndex + step) % size + size) % size;
        }
        playCurrent();
    }

    /**
     * Off, then all, then one (both flags, as the widgets read it), then off again.
     */
    private void cycleRepeat() {
        SharedPreferences prefs = AppUtils.getPrefs(this);
        boolean all = prefs.getBoolean(PrefKeys.PREF_REPEAT_ALL, false);
        boolean one = prefs.getBoolean(PrefKeys.PREF_REPEAT_ONE, false);
        // Traced as (all, one): (false, false) goes to (true, false), then to (true, true), then
        // back to (false, false). A stray (false, true) also goes to (true, false).
        prefs.edit()
                .putBoolean(PrefKeys.PREF_REPEAT_ALL, !all || !one)
                .putBoolean(PrefKeys.PREF_REPEAT_ONE, all && !one)
                .apply();
    }

    private void playCurrent() {
        Track track = PlayerState.currentTrack();
        if (track == null) {
            return;
        }
        // Made once and reused for every track; reset returns it to the idle state, in which
        // setDataSource is allowed.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
        }
        try {
            player.reset();
            player.setDataSource(track.getPath());
            // prepare blocks the calling thread, here the main thread, until the file is ready to
            // play.
            player.prepare();
            player.start();
            loadedTrack = track;
            PlayerState.isPlaying = true;
            onTrackStarted(track);
        } catch (IOException | RuntimeException e) {
            Log.e("PlaybackService", "cannot play " + track.getPath(), e);
            loadedTrack = null;
            PlayerState.isPlaying = false;
            updateWidgets(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        SharedPreferences prefs = AppUtils.getPrefs(this);
        // Repeat-one replays the same index through a full reload.
        if (repeatOne) {
            playCurrent();
        } else if (prefs.getBoolean(PrefKeys.PREF_SHUFFLE, false) || prefs.getBoolean(PrefKeys.PREF_REPEAT_ALL, false)
                || PlayerState.currentIndex < PlayerState.playlist.size() - 1) {
            // Otherwise playback continues when shuffle or repeat-all is on or tracks remain. For
            // example, at index 4 of 5 with both off, playback stops, while repeat-all wraps to
            // index 0 through skip.
            skip(1);
        } else {
            PlayerState.isPlaying = false;
            updateWidgets(this);
        }
    }

    /**
     * Saves the track as the last played, puts it first in the history and redraws the widgets.
     */
    private void onTrackStarted(Track track) {
        SharedPreferences prefs = AppUtils.getPrefs(this);
        List<Long> history = MediaHelper.getHistoryIds(this);
        // Long.valueOf selects remove(Object) rather than remove(int), dropping an earlier entry
        // of this id so it appears once. For example, a history of 7,3,9 becomes 3,7,9 when 3
        // plays.
        history.remove(Long.valueOf(track.getId()));
        history.add(0, track.getId());
        // The saved list is cut to the history setting, 50 by default.
        int max = prefs.getInt(PrefKeys.PREF_NUM_OF_SONG_HISTORY, 50);
        prefs.edit()
                .putLong(PrefKeys.SONG_ID, track.getId())
                .putString(PrefKeys.PREF_LIST_HISTORY, TextUtils.join(",", history.subList(0, Math.min(max, history.size()))))
                .apply();
        // Called again so the notification shows the new title and artist.
        startForeground(NOTIFICATION_ID, buildNotification());
        updateWidgets(this);
    }

    private Notification buildNotification() {
        // From Android O on, notifications need a channel; creating a channel that already exists
        // leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Track track = PlayerState.currentTrack();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(track != null ? track.getTitle() : getString(R.string.app_name))
                .setContentText(track != null ? track.getArtist() : getString(R.string.no_song_selected))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0))
                .build();
    }

    /**
     * Redraws both home-screen widgets from the current state.
     */
    public static void updateWidgets(Context context) {
        // Each provider's widget ids get that provider's own views; with no widgets placed, the id
        // arrays are empty.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MusicWidgetProvider.class)),
                MusicWidgetProvider.buildViews(context));
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MusicWidgetProvider4x4.class)),
                MusicWidgetProvider4x4.buildViews(context));
    }

    @Override
    public void onDestroy() {
        // The anonymous handler refers to this service, so clearing the static field stops it from
        // holding the destroyed service.
        handler = null;
        if (player != null) {
            player.release();
            player = null;
        }
        // PlayerState is static and outlives the service, so the flag is reset for whoever reads
        // it next.
        PlayerState.isPlaying = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
