/*
 * Registers one receiver at creation for screen-off and phone-state broadcasts and unregisters it
 * at destruction. Screen off inflates the lock layout, fills its title from PlayerState's current
 * track and adds it to the window manager as a full-screen overlay. The unlock button or a ringing
 * or off-hook call takes the view down. lockView is non-null exactly while the view is added,
 * which keeps show and remove from doubling up.
 */
package com.dallavan.musicplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallavan.musicplayer.model.Track;
import com.dallavan.musicplayer.util.PlayerState;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

/**
 * The lock screen: while it runs, turning the screen off lays a lock view with the current track
 * over other apps; its unlock button, a ringing or answered call, or stopping the service removes it.
 */
public class LockService extends Service {

    private WindowManager windowManager;
    private View lockView;

    /**
     * Only the two registered actions arrive here, so anything other than screen-off is a
     * phone-state change; the idle state leaves the view in place.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showLockView();
            } else {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    removeLockView();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    private void showLockView() {
        // Screen-off can arrive again while the view is up; a second add would stack another view
        // that no field refers to.
        if (lockView != null) {
            return;
        }
        // No parent is given, because the window manager supplies the root's layout params when
        // the view is added.
        lockView = LayoutInflater.from(this).inflate(R.layout.view_lock_screen, null);
        Track track = PlayerState.currentTrack();
        ((TextView) lockView.findViewById(R.id.lock_title)).setText(track != null ? track.getTitle() : getString(R.string.no_song_selected));
        lockView.findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLockView();
            }
        });
        // From Android O on, drawing over other apps requires TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_SHOW_WHEN_LOCKED lets the view appear above the keyguard, and TRANSLUCENT keeps the
        // layout's transparent parts see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
        windowManager.addView(lockView, params);
    }

    private void removeLockView() {
        if (lockView != null) {
            windowManager.removeView(lockView);
            // Cleared after removal so the next screen-off builds a fresh view showing the track
            // current at that time.
            lockView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops broadcasts during teardown, and removing the view keeps the
        // overlay from outliving the service.
        unregisterReceiver(receiver);
        removeLockView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
