/*
 * Tests the lock-screen feature in two parts. The first is the Settings row that turns it on,
 * which checks a blocking pref, overlay permission and phone-state permission in turn. The second
 * is LockService, which adds a lock view to the window manager when the screen turns off. An
 * incoming call or the unlock button removes that view.
 */
package com.dallavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.model.Track;
import com.dallavan.musicplayer.service.LockService;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.PlayerState;
import com.dallavan.musicplayer.util.PrefKeys;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class LockScreenTest extends AppTestBase {

    @Test
    public void lockRowAsksForOverlayAndPhoneStateThenStartsAndStopsTheLockService() {
        MainActivity main = startApp();
        // With this pref set, the tap must be refused with a toast and leave the switch off.
        AppUtils.getPrefs(app).edit().putBoolean(PrefKeys.PREF_CANCEL_ENABLE_LOCK_SCREEN, true).apply();
        SwitchCompat lockSwitch = tapSetting(main, R.id.enable_lock_screen).getView().findViewById(R.id.switch_enable_lock_screen);
        assertEquals(app.getString(R.string.msg_cannot_enable_lock_screen), ShadowToast.getTextOfLatestToast());
        assertFalse(lockSwitch.isChecked());

        AppUtils.getPrefs(app).edit().putBoolean(PrefKeys.PREF_CANCEL_ENABLE_LOCK_SCREEN, false).apply();
        // Without overlay permission, the row opens the system overlay settings screen instead of
        // enabling.
        ShadowSettings.setCanDrawOverlays(false);
        tapSetting(main, R.id.enable_lock_screen);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(lockSwitch.isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        // With both overlay and READ_PHONE_STATE granted, the tap turns the switch on, saves the
        // pref and starts LockService.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tapSetting(main, R.id.enable_lock_screen);
        assertTrue(lockSwitch.isChecked());
        assertTrue(AppUtils.getPrefs(app).getBoolean(PrefKeys.PREF_ENABLE_LOCK_SCREEN, false));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second tap turns the switch off and stops the service.
        tapSetting(main, R.id.enable_lock_screen);
        assertFalse(lockSwitch.isChecked());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static List<View> views(ServiceController<LockService> lock) {
        // Views added through the service's WindowManager, read from Robolectric's shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(lock.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void screenOffShowsTheLockViewAndACallOrUnlockRemovesIt() {
        // The lock view's title comes from the current track, so one is placed in PlayerState
        // before the service is created.
        PlayerState.playlist.add(new Track(1, "Song 1", "Artist 1", "/music/1.mp3", 1));
        PlayerState.currentIndex = 0;
        ServiceController<LockService> lock = Robolectric.buildService(LockService.class).create();

        // Only onCreate has run, so the service must register its receivers there for this
        // broadcast to arrive.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(1, views(lock).size());
        assertEquals("Song 1", views(lock).get(0).<TextView>findViewById(R.id.lock_title).getText().toString());
        // A ringing state means a call is coming in, which must remove the lock view.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertTrue(views(lock).isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The second screen-off adds a fresh view, and its unlock button removes it without
        // idling.
        views(lock).get(0).findViewById(R.id.btn_unlock).performClick();
        assertTrue(views(lock).isEmpty());
        // Destroyed here because this controller is not the base class's service field.
        lock.destroy();
    }
}
