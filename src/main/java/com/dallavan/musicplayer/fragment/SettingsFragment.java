/*
 * Settings screen that shows the stored language and song-history count, lets the user change each
 * through a single-choice dialog, and turns the lock screen on or off by starting or stopping
 * LockService. onCreate loads the preferences and the history choices before onViewCreated binds
 * the rows, so both exist before any click handler or dialog runs. Each choice is written to
 * SharedPreferences under a PrefKeys key, and the matching summary text is updated at the same
 * time. Turning the lock screen on first checks the overlay permission, then asks for
 * READ_PHONE_STATE, and only then lets toggleLockScreen flip the switch.
 */
package com.dallavan.musicplayer.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.service.LockService;
import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.PrefKeys;
import com.dallavan.musicplayer.util.ToastUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Summary views; the text in numOfSongView also decides which entry the history dialog
     * preselects.
     */
    private TextView languageSummary, numOfSongView;
    private SharedPreferences prefs;
    /**
     * History-size choices as strings; the chosen one is parsed with Integer.parseInt, so every
     * entry must be a plain integer.
     */
    private String[] entries;
    /**
     * toggleLockScreen reads this switch to decide the new state, so it has to mirror
     * PREF_ENABLE_LOCK_SCREEN at all times.
     */
    private SwitchCompat lockSwitch;

    /**
     * Compared in onActivityResult to recognise the return from the overlay permission screen.
     */
    private static final int REQUEST_CODE_OVERLAY = 1234;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppUtils.getPrefs(getActivity());
        entries = getResources().getStringArray(R.array.entries_num_of_songs);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the show methods because they write into the views that bindViews looks up.
        bindViews(view);

        showLanguage();
        showNumOfSongHistory();
        setupLockScreen(view);
    }

    private void bindViews(View view) {
        languageSummary = view.findViewById(R.id.language_summary);
        numOfSongView = view.findViewById(R.id.num_of_song);

        view.findViewById(R.id.change_theme).setOnClickListener(this);
        view.findViewById(R.id.language).setOnClickListener(this);
        view.findViewById(R.id.num_of_song_history).setOnClickListener(this);
        view.findViewById(R.id.rate_us).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.more_app).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.enable_lock_screen).setOnClickListener(this);
        // The paid-upgrade row and its divider are hidden and get no click listener.
        view.findViewById(R.id.buy_pro).setVisibility(View.GONE);
        view.findViewById(R.id.divider_pro).setVisibility(View.GONE);
    }

    private void showLanguage() {
        try {
            // Get current language code
            String language = prefs.getString(PrefKeys.PREF_LANGUAGE, null);
            // With no saved code, the device default is used instead; for example, the code "en"
            // under an English default locale shows "English".
            language = (language == null) ? Locale.getDefault().getLanguage() : language;

            // Display current language name
            Locale locale = new Locale(language);
            languageSummary.setText(locale.getDisplayLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNumOfSongHistory() {
        // Shows 50 when no count has ever been saved.
        int num = prefs.getInt(PrefKeys.PREF_NUM_OF_SONG_HISTORY, 50);
        numOfSongView.setText(String.valueOf(num));
    }

    private void setupLockScreen(View view) {
        // A set cancel flag forces the stored enable flag to false before it is read, so the
        // switch shows off while that flag is set.
        if (prefs.getBoolean(PrefKeys.PREF_CANCEL_ENABLE_LOCK_SCREEN, false)) {
            prefs.edit().putBoolean(PrefKeys.PREF_ENABLE_LOCK_SCREEN, false).apply();
        }

        lockSwitch = view.findViewById(R.id.switch_enable_lock_screen);
        lockSwitch.setChecked(prefs.getBoolean(PrefKeys.PREF_ENABLE_LOCK_SCREEN, false));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_theme:
                ((MainActivity) requireActivity()).showAd();
                // HomeFragment is added on top of content_layout rather than replacing it, and the
                // back-stack entry lets Back remove it with the same slide animations.
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_right_enter,
                                R.anim.slide_right_exit,
                                R.anim.slide_right_enter,
                                R.anim.slide_right_exit)
                        .add(R.id.content_layout, new HomeFragment())
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.language:
                showLanguageDialog();
                break;

            case R.id.num_of_song_history:
                showNumOfSongDialog();
                break;

            case R.id.buy_pro:
                com.dallavan.core.StoreUtils.openAppPage(requireActivity(), "com.mp3.music.download.search.musicplayer.pro.unlimited");
                break;

            case R.id.rate_us:
                AppUtils.rateApp(requireActivity(), requireActivity().getPackageName());
                break;

            case R.id.feedback:
                AppUtils.sendEmail(requireActivity(), getString(com.karumi.dexter.R.string.app_name), "feedback@mail.example");
                break;

            case R.id.more_app:
                new com.dallavan.core.CrsDialogFragment().show(requireActivity().getSupportFragmentManager(), "CrsDialogFragment");
                break;

            case R.id.share:
                AppUtils.shareApp(requireActivity(), requireActivity().getPackageName());
                break;

            case R.id.enable_lock_screen:
                // The cancel flag blocks turning the lock screen on and off alike: it returns
                // before the switch or the preference changes.
                if (prefs.getBoolean(PrefKeys.PREF_CANCEL_ENABLE_LOCK_SCREEN, false)) {
                    ToastUtils.showToast(getContext(), getString(R.string.msg_cannot_enable_lock_screen), Toast.LENGTH_SHORT);
                    return;
                }

                // The state the user is asking for, the opposite of what the switch shows now.
                final boolean isEnable = !lockSwitch.isChecked();
                // On API 23 and above without overlay permission, the tap only opens the system
                // overlay screen for this package. The switch and preference stay as they were,
                // and onActivityResult does not toggle, so the user has to tap again after
                // granting.
                if (isEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + requireActivity().getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                } else {
                    if (isEnable) {
                        // Dexter asks for READ_PHONE_STATE. Both outcomes turn the lock screen on;
                        // a denial also shows a toast.
                        Dexter.withActivity(requireActivity())
                                .withPermission(Manifest.permission.READ_PHONE_STATE)
                                .withListener(new BasePermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        super.onPermissionGranted(response);
                                        toggleLockScreen();
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {
                                        super.onPermissionDenied(response);
                                        toggleLockScreen();

                                        ToastUtils.showToast(requireContext(), "If you do not grant this permission, the screen lock will not be lost when a call comes in", Toast.LENGTH_SHORT);
                                    }
                                })
                                .check();
                    } else {
                        // Turning the lock screen off needs no permission.
                        toggleLockScreen();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void toggleLockScreen() {
        // Reads the switch at call time instead of taking isEnable, so it always flips what is
        // shown. The preference and the service then follow the new switch state.
        boolean enable = !lockSwitch.isChecked();
        lockSwitch.setChecked(enable);
        prefs.edit().putBoolean(PrefKeys.PREF_ENABLE_LOCK_SCREEN, enable).apply();
        if (enable) {
            requireContext().startService(new Intent(getActivity(), LockService.class));
        } else {
            requireContext().stopService(new Intent(getActivity(), LockService.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OVERLAY) {
            // Only a denial is reported; a grant leaves the lock screen off until the next tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.draw_other_app_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other request code is handed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showNumOfSongDialog() {
        // Stays 0, the first entry, when the shown count matches no entry; for example, if the
        // view shows "50" and entries[2] is "50", index becomes 2.
        int index = 0;
        String numOfSongCurrent = numOfSongView.getText().toString();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].equalsIgnoreCase(numOfSongCurrent)) {
                index = i;
                break;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), AppUtils.getDialogTheme(getContext()))
                .setSingleChoiceItems(R.array.entries_num_of_songs, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set new number of songs
                        numOfSongView.setText(entries[which]);
                        // The view and the preference get the same entry, so the next dialog
                        // preselects it again.
                        prefs.edit().putInt(PrefKeys.PREF_NUM_OF_SONG_HISTORY, Integer.parseInt(entries[which])).apply();

                        Fragment contentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_layout);
                        if (contentFragment instanceof PlayerFragment) {
                            // The History page is refreshed only if it is a DetailFragment, so
                            // the new count shows at once.
                            Fragment fragmentHistory = ((PlayerFragment) contentFragment).getFragment(DetailFragment.TYPE_HISTORY);
                            if (fragmentHistory instanceof DetailFragment) {
                                ((DetailFragment) fragmentHistory).refreshList();
                            }
                        }

                        // A single tap commits the choice, and there is no OK button.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        if (dialog.getWindow() != null) {
            // The window animation is set on the created dialog before show so it applies to the
            // opening.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    private void showLanguageDialog() {
        try {
            // Get current language code
            String language = prefs.getString(PrefKeys.PREF_LANGUAGE, null);
            // Same fallback to the device language as showLanguage.
            language = (language == null) ? Locale.getDefault().getLanguage() : language;

            // Display names for the language codes
            final String[] languageCodes = getResources().getStringArray(R.array.entries_list_language);
            final String[] languageNames = new String[languageCodes.length];
            int checked = 0;
            for (int i = 0; i < languageCodes.length; i++) {
                languageNames[i] = new Locale(languageCodes[i]).getDisplayLanguage();
                // There is no break, so the last matching code wins. If none matches, checked
                // stays 0 and the first language is preselected.
                if (language.equalsIgnoreCase(languageCodes[i])) {
                    checked = i;
                }
            }

            // Show dialog to choose language
            AlertDialog dialog = new AlertDialog.Builder(requireActivity(), AppUtils.getDialogTheme(getContext()))
                    .setSingleChoiceItems(languageNames, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save language code
                            prefs.edit().putString(PrefKeys.PREF_LANGUAGE, languageCodes[which]).apply();

                            // Display language name
                            languageSummary.setText(languageNames[which]);

                            ToastUtils.showToastRes(getActivity(), R.string.restart_to_apply_change, Toast.LENGTH_SHORT);

                            dialog.dismiss();
                        }

                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
