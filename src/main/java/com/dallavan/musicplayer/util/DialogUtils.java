/*
 * Static builders for four dialogs: a sleep timer, text input, a message and a confirmation. Each
 * one returns silently on a null context and uses AppUtils' dialog theme plus the DialogAnimation
 * window style. Results go back through the two callback interfaces or through SharedPreferences.
 * The timer dialog keeps its state in three keys (enabled flag, minutes, start time) that are
 * written together, and it calls TimerHelper.applyTimer after every change of the switch.
 */
package com.dallavan.musicplayer.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.musicplayer.helper.TimerHelper;
import com.dallavan.musicplayer.view.MySwitch;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

public class DialogUtils {

    /**
     * Run when OK is pressed; callers may pass null.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Receives the trimmed input, and only when it is non-empty.
     */
    public interface TextInputCallback {
        void onInput(String text);
    }

    public static void showTimerDialog(final Context context) {
        if (context == null) {
            return;
        }

        final SharedPreferences prefs = AppUtils.getPrefs(context);

        boolean isEnableTimer = prefs.getBoolean(PrefKeys.PREF_ENABLE_TIMER, false);
        int timeCountdown = prefs.getInt(PrefKeys.PREF_TIME_COUNTDOWN, 0);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_timer_content, null);
        final AppCompatSeekBar seekBar = contentView.findViewById(R.id.seek_bar_timer);
        // The bar counts minutes from 0 to 180 and starts at 5 before any stored timer is applied.
        seekBar.setMax(180);
        seekBar.setProgress(5);
        final TextView timerTxt = contentView.findViewById(R.id.text_timer);
        final MySwitch btnEnableTimer = contentView.findViewById(R.id.btn_enable_timer);

        // Set default view
        if (isEnableTimer) {
            // Set value
            btnEnableTimer.setChecked(true);
            seekBar.setEnabled(false);

            // Get start time
            long startTime = prefs.getLong(PrefKeys.PREF_START_TIME, 0L);

            // Remaining minutes are the stored count minus whole minutes elapsed, with integer
            // division truncating. For example, a count of 30 started 760000 ms ago gives 760000 /
            // 60000 = 12, which leaves 18. A zero start time skips the subtraction.
            if (startTime > 0) {
                // Time left before cancel
                timeCountdown -= (int) ((System.currentTimeMillis() - startTime) / (1000 * 60));
            }

            // A timer that has run out shows the default 5, turns the switch off and unlocks the bar.
            if (timeCountdown > 0) {
                seekBar.setProgress(timeCountdown);
                timerTxt.setText(context.getString(R.string.text_time_minute) + " " +
                        timeCountdown + " " + context.getString(R.string.minutes));
            } else {
                timerTxt.setText(context.getString(R.string.text_time_minute) + " 5 " + context.getString(R.string.minutes));
                // This runs before the checked listener is attached, so it writes no preferences
                // and shows no toast; the stored enabled flag stays true until the user toggles.
                btnEnableTimer.setChecked(false);
                seekBar.setEnabled(true);
            }

        } else {
            timerTxt.setText(context.getString(R.string.text_time_minute) + " 5 " + context.getString(R.string.minutes));
            seekBar.setEnabled(true);
        }

        // The switch can only be turned on with a nonzero number of minutes.
        if (seekBar.getProgress() > 0) {
            btnEnableTimer.setEnabled(true);
        } else {
            btnEnableTimer.setEnabled(false);
        }

        // Callback when enable button pressed
        btnEnableTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The bar is locked while the timer runs, so its minutes cannot change under a
                // running countdown.
                seekBar.setEnabled(!isChecked);

                // The bar's value becomes the countdown, and the start time is stored so a
                // reopened dialog can work out what is left.
                int timeCountdown = seekBar.getProgress();
                SharedPreferences.Editor editor = prefs.edit();

                if (isChecked) {
                    editor.putBoolean(PrefKeys.PREF_ENABLE_TIMER, true);
                    editor.putInt(PrefKeys.PREF_TIME_COUNTDOWN, timeCountdown);
                    editor.putLong(PrefKeys.PREF_START_TIME, System.currentTimeMillis());
                    editor.apply();

                    ToastUtils.showToast(context, context.getString(R.string.msg_set_timer_success) + " " +
                            timeCountdown + " " + context.getString(R.string.minutes), Toast.LENGTH_SHORT);
                } else {
                    // Turning the timer off zeroes all three keys; a zero start time makes the
                    // next opening skip the elapsed subtraction.
                    editor.putBoolean(PrefKeys.PREF_ENABLE_TIMER, false);
                    editor.putLong(PrefKeys.PREF_START_TIME, 0L);
                    editor.putInt(PrefKeys.PREF_TIME_COUNTDOWN, 0);
                    editor.apply();

                    ToastUtils.showToastRes(context, R.string.msg_cancel_timer, Toast.LENGTH_SHORT);
                }
                // Called in both branches, after the editor has applied its changes.
                TimerHelper.applyTimer(context);
            }
        });

        // Change time
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero minutes disables the switch and shows the prompt text instead of a count.
                if (progress > 0) {
                    btnEnableTimer.setEnabled(true);
                    timerTxt.setText(context.getString(R.string.text_time_minute) + " " +
                            progress + " " + context.getString(R.string.minutes));
                } else {
                    btnEnableTimer.setEnabled(false);
                    timerTxt.setText(R.string.msg_set_timer);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Button +
        contentView.findViewById(R.id.btn_add_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBar.getProgress();
                // The plus button only works while the timer is off, and it stops at 180 to match
                // setMax.
                if (!btnEnableTimer.isChecked() && progress < 180) {
                    seekBar.setProgress(progress + 1);
                    timerTxt.setText(context.getString(R.string.text_time_minute) + " " +
                            (progress + 1) + " " + context.getString(R.string.minutes));
                }
            }
        });

        // Button -
        contentView.findViewById(R.id.btn_remove_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBar.getProgress();
                // The minus button only works while the timer is off, and it never goes below 0.
                if (!btnEnableTimer.isChecked() && progress > 0) {
                    seekBar.setProgress(progress - 1);
                    timerTxt.setText(context.getString(R.string.text_time_minute) + " " +
                            (progress - 1) + " " + context.getString(R.string.minutes));
                }
            }
        });

        // Only a back button is offered; closing changes nothing, because the switch writes its
        // changes at once.
        Dialog dialog = new AlertDialog.Builder(context, AppUtils.getDialogTheme(context))
                .setView(contentView)
                .setNegativeButton(context.getString(R.string.dialog_btn_back), null)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    public static void showEditDialog(final Context context, String title, String text,
                                      final String emptyMsg, final TextInputCallback callback) {
        if (context == null) {
            return;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_content, null);
        final AppCompatEditText editText = contentView.findViewById(R.id.edit_text);

        // Set text
        if (!TextUtils.isEmpty(text)) {
            // Existing text is preselected so that typing replaces it.
            editText.setText(text);
            editText.selectAll();
        }

        // Set title
        ((TextView) contentView.findViewById(R.id.dialog_title)).setText(title);

        // The dialog is not cancelable, so it closes only through OK or Cancel.
        Dialog dialog = new AlertDialog.Builder(context, AppUtils.getDialogTheme(context))
                .setView(contentView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = editText.getText().toString().trim();
                        // Whitespace-only input trims to empty and gets the toast instead of the
                        // callback, and the dialog closes either way.
                        if ("".equals(input)) {
                            ToastUtils.showToast(context, emptyMsg, Toast.LENGTH_SHORT);
                        } else {
                            if (callback != null) {
                                callback.onInput(input);
                            }
                        }
                        // Runs whether or not the input was accepted.
                        AppUtils.refreshUi(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        if (dialog.getWindow() != null) {
            // Opens the soft keyboard together with the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    public static void showMessageDialog(final Context context, String title, String message, final ActionCallback callback) {
        if (context == null) {
            return;
        }

        // Offers OK only; closing it any other way skips the callback.
        Dialog dialog = new AlertDialog.Builder(context, AppUtils.getDialogTheme(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onAction();
                        }
                    }
                })
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    public static void showConfirmDialog(final Context context, String title, String message, final ActionCallback callback) {
        if (context == null) {
            return;
        }

        // Same as the message dialog plus a Cancel button, which runs nothing.
        Dialog dialog = new AlertDialog.Builder(context, AppUtils.getDialogTheme(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onAction();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

}
