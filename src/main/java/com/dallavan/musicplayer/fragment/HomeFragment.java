/*
 * Lists the theme names with the saved one checked. A tap stores its position as PREF_THEME_INDEX
 * and recreates the activity, whose onCreate then applies HomeFragment.THEMES at that index. The
 * list positions, the theme_names array and THEMES must stay in the same order, and
 * AppUtils.getDialogTheme treats index 1 as the dark theme.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallavan.musicplayer.util.AppUtils;
import com.dallavan.musicplayer.util.PrefKeys;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

/**
 * Theme choice. A tap saves the theme's index and recreates the activity in it.
 */
public class HomeFragment extends Fragment {

    /**
     * In the order of R.array.theme_names.
     */
    public static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Dark};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // The page lies over the main screen, so it needs the theme's opaque background.
        TypedValue background = new TypedValue();
        // Passing true follows attribute references, so background.data holds the colour value
        // itself.
        inflater.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        listView.setBackgroundColor(background.data);
        listView.setAdapter(ArrayAdapter.createFromResource(inflater.getContext(), R.array.theme_names,
                android.R.layout.simple_list_item_single_choice));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The checked row mirrors the saved index, 0 when nothing is saved.
        listView.setItemChecked(AppUtils.getPrefs(getContext()).getInt(PrefKeys.PREF_THEME_INDEX, 0), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.getPrefs(getContext()).edit().putInt(PrefKeys.PREF_THEME_INDEX, position).apply();
                // recreate rebuilds the activity, which reads the new index in onCreate before its
                // views are made.
                requireActivity().recreate();
            }
        });
        return listView;
    }
}
