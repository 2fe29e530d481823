/*
 * Tests the sleep-timer dialog from DialogUtils. Plus and minus buttons change the minutes, and
 * the MySwitch starts or cancels an alarm set at the saved start time plus those minutes.
 * Reopening the dialog while a timer runs shows the minutes left, taken from the saved start time
 * and countdown. The first test sends the alarm's PendingIntent and runs the started service to
 * check that playback pauses.
 */
package com.dallavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.DialogUtils;
import com.dallavan.musicplayer.util.PlayerState;
import com.dallavan.musicplayer.util.PrefKeys;
import com.dallavan.musicplayer.view.MySwitch;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SleepTimerTest extends AppTestBase {

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(int viewId) {
        dialog().findViewById(viewId).performClick();
    }

    private static String text() {
        return dialog().<TextView>findViewById(R.id.text_timer).getText().toString();
    }

    @Test
    public void timerFromTheMenuPausesPlaybackWhenItsAlarmFires() throws Exception {
        MainActivity main = startApp();
        tapSong(main, 0, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf(main).clickMenuItem(R.id.action_sleep_timer);
        // The dialog starts at 5 minutes, so +1, +1, -1 gives 6.
        tap(R.id.btn_add_one);
        tap(R.id.btn_add_one);
        tap(R.id.btn_remove_one);
        assertEquals("Stop music after 6 minutes", text());
        tap(R.id.btn_enable_timer);

        assertEquals("Music will stop after 6 minutes", ShadowToast.getTextOfLatestToast());
        // The alarm must fire at the saved start time plus 6 × 60 000 ms.
        long start = AppUtils.getPrefs(app).getLong(PrefKeys.PREF_START_TIME, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(start + 6 * 60_000, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent starts the service, which runStartedServices then
        // runs.
        alarm.operation.send();
        runStartedServices();
        assertFalse(PlayerState.isPlaying);

        // Tapping the switch again cancels the timer: the cancel toast shows and no alarm stays
        // scheduled.
        tap(R.id.btn_enable_timer);
        assertEquals(app.getString(R.string.msg_cancel_timer), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dialogDisablesZeroAndShowsARunningTimersMinutesLeft() {
        DialogUtils.showTimerDialog(app);
        // Five decrements from 5 reach 0, which disables the switch.
        for (int i = 0; i < 5; i++) {
            tap(R.id.btn_remove_one);
        }
        assertFalse(dialog().findViewById(R.id.btn_enable_timer).isEnabled());

        // A 30-minute timer started 10 min 1 s ago has 19 min 59 s left, shown as 20, so the
        // remainder rounds up. While it runs, the switch is on and the seek bar locked.
        AppUtils.getPrefs(app).edit().putBoolean(PrefKeys.PREF_ENABLE_TIMER, true).putInt(PrefKeys.PREF_TIME_COUNTDOWN, 30)
                .putLong(PrefKeys.PREF_START_TIME, System.currentTimeMillis() - 10 * 60_000 - 1000).apply();
        DialogUtils.showTimerDialog(app);
        assertEquals("Stop music after 20 minutes", text());
        assertTrue(dialog().<MySwitch>findViewById(R.id.btn_enable_timer).isChecked());
        assertFalse(dialog().findViewById(R.id.seek_bar_timer).isEnabled());

        // Started 40 minutes ago, past its 30, the timer counts as ended, so the dialog shows the
        // starting 5 minutes and enables the seek bar.
        AppUtils.getPrefs(app).edit().putLong(PrefKeys.PREF_START_TIME, System.currentTimeMillis() - 40 * 60_000).apply();
        DialogUtils.showTimerDialog(app);
        assertEquals("Stop music after 5 minutes", text());
        assertTrue(dialog().<SeekBar>findViewById(R.id.seek_bar_timer).isEnabled());

        // 30L keeps the product, 2 592 000 000 ms, from overflowing int; this long-past start also
        // falls back to 5 minutes.
        AppUtils.getPrefs(app).edit().putLong(PrefKeys.PREF_START_TIME, System.currentTimeMillis() - 30L * 24 * 3600_000).apply();
        DialogUtils.showTimerDialog(app);
        assertEquals("Stop music after 5 minutes", text());
    }
}
