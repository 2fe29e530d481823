/*
 * Drives the home-screen music widget: onUpdate pushes a RemoteViews built by buildViews to each
 * widget id, and onReceive forwards six button actions to PlaybackService, starting the service
 * first when it is not listed as running. buildViews reads the now-playing track from PlayerState,
 * falls back to the track saved under "song_id" when there is no valid playlist entry, and takes
 * the shuffle and repeat icons from shared preferences. Each PendingIntent gets a request code
 * from the static requestCode counter, which buildViews loads from and saves back to
 * "pref_req_code", so codes keep rising across rebuilds and process restarts. Each rebuild also
 * sends the repeat-one flag to the service handler.
 */
package com.dallavan.musicplayer.receiver;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dallavan.musicplayer.activity.SplashActivity;
import com.dallavan.musicplayer.model.Track;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.MediaHelper;
import com.dallavan.musicplayer.util.PlayerState;
import com.dallavan.musicplayer.service.PlaybackService;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

public class MusicWidgetProvider extends AppWidgetProvider {
    /**
     * Running request-code counter. buildViews reloads it from preferences on entry, so the value
     * kept between calls only affects createActionIntent calls made outside buildViews.
     */
    static int requestCode = 0;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds a separate RemoteViews for each id, so each widget instance uses up seven request
        // codes. An exception for one id is printed and the loop moves on to the next id.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);
            try {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Lets AppWidgetProvider dispatch standard widget broadcasts, such as updates to onUpdate,
        // before the custom actions below are checked.
        super.onReceive(context, intent);
        boolean delay = false;

        // Runs for every broadcast received, widget updates included, so any broadcast can start
        // PlaybackService when it is not listed as running.
        if (!isServiceRunning(context)) {
            // From Android O a background start must go through startForegroundService, and the
            // platform then expects the service to call startForeground shortly after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, PlaybackService.class));
            } else {
                context.startService(new Intent(context, PlaybackService.class));
            }
            delay = true;
        }
        final String action = intent.getAction();
        // Only these six actions reach the service. Any other action only triggers the service
        // start above.
        if (action.equals("action_play")
                || action.equals("action_pause")
                || action.equals("action_next")
                || action.equals("action_previous")
                || action.equals("action_play_shuffle_widget")
                || action.equals("action_play_repeat_widget")) {
            if (delay) {
                // Give the freshly started service time to come up before sending the action
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The action arrives as a second start command to the service that was
                        // launched above.
                        Intent intent = new Intent(context, PlaybackService.class);
                        intent.setAction(action);
                        context.startService(intent);
                    }
                }, 300);
            } else {
                Intent serviceIntent = new Intent(context, PlaybackService.class);
                serviceIntent.setAction(action);
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Builds the whole widget view from current state, and each call advances and persists the
     * request-code counter. For example, with 10 stored, the thumbnail intent gets code 28 (10 +
     * 18, leaving the counter at 11), the six action intents get 11 to 16, and 17 is saved for the
     * next call.
     */
    static public RemoteViews buildViews(Context context) {
        SharedPreferences preferences = AppUtils.getSharedPreferences(context);
        requestCode = preferences.getInt("pref_req_code", 10);
        Intent openSplashActivity = new Intent(context, SplashActivity.class);
        openSplashActivity.setAction("action_expanded_panel");
        // Tapping the thumbnail opens SplashActivity with action_expanded_panel.
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent that matches this request code.
        PendingIntent intent = PendingIntent.getActivity(context, requestCode++ + 18, openSplashActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent play = createActionIntent(context, "action_play");
        PendingIntent pause = createActionIntent(context, "action_pause");
        PendingIntent previous = createActionIntent(context, "action_previous");
        PendingIntent next = createActionIntent(context, "action_next");
        PendingIntent shuffle = createActionIntent(context, "action_play_shuffle_widget");
        PendingIntent repeat = createActionIntent(context, "action_play_repeat_widget");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_widget_provider_layout);
        views.setOnClickPendingIntent(R.id.song_thumbnail, intent);
        views.setOnClickPendingIntent(R.id.btn_pre_song, previous);
        views.setOnClickPendingIntent(R.id.btn_next_song, next);
        views.setOnClickPendingIntent(R.id.btn_pause, pause);
        views.setOnClickPendingIntent(R.id.btn_play, play);
        views.setOnClickPendingIntent(R.id.btn_shuffle, shuffle);
        views.setOnClickPendingIntent(R.id.btn_repeat, repeat);
        // This is the fallback branch, used when the index is below zero, past the end, or the
        // playlist is empty.
        if (PlayerState.currentIndex < 0 || PlayerState.currentIndex >= PlayerState.playlist.size() || PlayerState.playlist.isEmpty()) {
            // Looks up the last saved track id, which defaults to 0 when none is stored. A null
            // result shows placeholder strings and the app icon.
            Track savedTrack = MediaHelper.getTrackById(context, preferences.getLong("song_id", 0L));
            if (savedTrack != null) {
                views.setTextViewText(R.id.song_title, savedTrack.getTitle());
                views.setTextViewText(R.id.song_artist, savedTrack.getArtist());
                Bitmap bitmap = MediaHelper.loadAlbumArt(context, savedTrack.getAlbumArtPath());
                if (bitmap != null) {
                    views.setImageViewBitmap(R.id.song_thumbnail, bitmap);
                } else {
                    views.setImageViewResource(R.id.song_thumbnail, R.drawable.ic_app);
                }
            } else {
                views.setTextViewText(R.id.song_title, context.getString(R.string.no_song_selected));
                views.setTextViewText(R.id.song_artist, context.getString(R.string.no_artist));
                views.setImageViewResource(R.id.song_thumbnail, R.drawable.ic_app);
            }
            // With no live track the widget always offers play, never pause.
            views.setViewVisibility(R.id.btn_pause, View.GONE);
            views.setViewVisibility(R.id.btn_play, View.VISIBLE);
        } else {
            // Exactly one of play or pause is visible, chosen by PlayerState.isPlaying.
            if (!PlayerState.isPlaying) {
                views.setViewVisibility(R.id.btn_pause, View.GONE);
                views.setViewVisibility(R.id.btn_play, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.btn_pause, View.VISIBLE);
                views.setViewVisibility(R.id.btn_play, View.GONE);
            }
            // The bounds check above guarantees that currentIndex is a valid position here.
            Track track = PlayerState.playlist.get(PlayerState.currentIndex);

            final int resourceDefaultArt = R.drawable.ic_app;

            String title = track.getTitle();
            String artistName = track.getArtist();

            // Null or empty titles and artists get fixed English placeholders, not string
            // resources.
            if (TextUtils.isEmpty(title)) {
                title = "Song Unknown";
            }
            if (TextUtils.isEmpty(artistName)) {
                artistName = "Unknown";
            }
            String albumArtPath = track.getAlbumArtPath();
            views.setTextViewText(R.id.song_title, title);
            views.setTextViewText(R.id.song_artist, artistName);
            Bitmap albumArt = MediaHelper.loadAlbumArt(context, albumArtPath);
            if (albumArt != null) {
                views.setImageViewBitmap(R.id.song_thumbnail, albumArt);
            } else {
                views.setImageViewResource(R.id.song_thumbnail, resourceDefaultArt);
            }
        }
        boolean isShuffle = preferences.getBoolean("pref_shuffle", false);
        if (isShuffle) {
            views.setImageViewResource(R.id.btn_shuffle, R.drawable.ic_shuffle);
        } else {
            views.setImageViewResource(R.id.btn_shuffle, R.drawable.ic_non_shuffle_white);
        }
        boolean isRepeatAll = preferences.getBoolean("pref_repeat_all", false);
        boolean isRepeatOne = preferences.getBoolean("pref_repeat_one", false);
        // Both flags true shows the repeat-one icon, and repeat-all alone shows repeat-all.
        // Repeat-one alone, or neither flag, shows the non-repeat icon.
        if (isRepeatOne && isRepeatAll) {
            views.setImageViewResource(R.id.btn_repeat, R.drawable.ic_repeat_one);
        } else if (isRepeatAll) {
            views.setImageViewResource(R.id.btn_repeat, R.drawable.ic_repeat_all);
        } else {
            views.setImageViewResource(R.id.btn_repeat, R.drawable.ic_non_repeat_white);
        }
        if (PlaybackService.handler != null) {
            // Sends the repeat-one flag to the service as MSG_REPEAT_ONE on every rebuild. This is
            // skipped while the service has no handler.
            PlaybackService.handler.sendMessage(PlaybackService.handler.obtainMessage(PlaybackService.MSG_REPEAT_ONE, isRepeatOne));
        }

        // Saves the advanced counter so the next buildViews starts past the codes used here. apply
        // writes asynchronously.
        preferences.edit().putInt("pref_req_code", requestCode).apply();
        return views;
    }

    static public PendingIntent createActionIntent(Context context, String action) {
        // Targets this provider, so a tap comes back to onReceive, which forwards the action to
        // the service.
        Intent intent = new Intent(context, MusicWidgetProvider.class);
        intent.setAction(action);
        // Post-increment hands out the current counter value and then advances the counter by one.
        return PendingIntent.getBroadcast(context, requestCode++, intent, 0);
    }

    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans running services for PlaybackService's class name. Integer.MAX_VALUE puts no cap
        // on the length of the returned list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PlaybackService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
