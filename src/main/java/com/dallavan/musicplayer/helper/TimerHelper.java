/*
 * Turns the saved sleep-timer prefs into one alarm that broadcasts ACTION_PAUSE to
 * MusicWidgetProvider. applyTimer must be called again after those prefs change: it either
 * re-schedules the alarm at the saved start time plus the minutes, or cancels it.
 */
package com.dallavan.musicplayer.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dallavan.musicplayer.receiver.MusicWidgetProvider;
import com.dallavan.musicplayer.service.PlaybackService;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.PrefKeys;

/**
 * The sleep timer's alarm: at start time + minutes it pauses playback the way a widget's pause
 * button does.
 */
public class TimerHelper {

    private static final int REQUEST_CODE_TIMER = 9000;

    /**
     * Schedules the alarm from the saved timer prefs, replacing an earlier one, or cancels it when
     * the timer is off.
     */
    public static void applyTimer(Context context) {
        SharedPreferences prefs = AppUtils.getPrefs(context);
        Intent pause = new Intent(context, MusicWidgetProvider.class).setAction(PlaybackService.ACTION_PAUSE);
        // Request code, component and action are the same on every call, so this PendingIntent
        // matches the earlier alarm. set replaces that alarm and cancel removes it.
        PendingIntent operation = PendingIntent.getBroadcast(context, REQUEST_CODE_TIMER, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int minutes = prefs.getInt(PrefKeys.PREF_TIME_COUNTDOWN, 0);
        if (prefs.getBoolean(PrefKeys.PREF_ENABLE_TIMER, false) && minutes > 0) {
            // The minutes are multiplied as a long. For example, a start of 1,000,000 ms and 30
            // minutes gives 1,000,000 + 1,800,000 = 2,800,000 ms. With no saved start time, the
            // current time is used.
            long at = prefs.getLong(PrefKeys.PREF_START_TIME, System.currentTimeMillis()) + minutes * 60_000L;
            // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, operation);
        } else {
            alarmManager.cancel(operation);
        }
    }
}
