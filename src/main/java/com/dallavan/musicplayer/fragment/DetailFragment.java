/*
 * Shows one song list in a plain ListView. Its type argument, fixed at creation, picks either a
 * media store sort order over all songs or the saved History. The list reloads when the view is
 * built, whenever the page becomes visible and when refreshList is called from outside. A tap
 * copies the whole shown list into the shared PlayerState playlist, sets the tapped position as
 * the current index and starts PlaybackService with ACTION_PLAY.
 */
package com.dallavan.musicplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallavan.musicplayer.model.Track;
import com.dallavan.musicplayer.service.PlaybackService;
import com.dallavan.musicplayer.util.MediaHelper;
import com.dallavan.musicplayer.util.PlayerState;

import java.util.ArrayList;

/**
 * One list of songs: the device's songs in one order (pages 0-4), or the History (page 5).
 */
public class DetailFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final int TYPE_HISTORY = 5;
    private static final String ARG_TYPE = "type";
    /**
     * Indexed by page types 0 to 4; type 5 never reaches it. The last entry sorts newest first.
     */
    private static final String[] SORT_ORDERS = {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED + " DESC"};

    private ArrayAdapter<Track> adapter;

    /**
     * The type goes into the arguments Bundle, which the framework restores with the fragment, so
     * refreshList can read it back after a recreate.
     */
    public static DetailFragment newInstance(int type) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<Track>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshList();
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The History changes while other pages are shown.
        if (isVisibleToUser) {
            refreshList();
        }
    }

    public void refreshList() {
        // setUserVisibleHint can come before the view exists, and refreshUi can reach a detached
        // page, so both cases return without loading.
        if (adapter == null || getContext() == null) {
            return;
        }
        int type = getArguments().getInt(ARG_TYPE);
        adapter.clear();
        // The type picks the source: 5 reads the History, and 0 to 4 index SORT_ORDERS; for
        // example, 2 sorts all songs by artist.
        adapter.addAll(type == TYPE_HISTORY
                ? MediaHelper.getHistory(getContext())
                : MediaHelper.getTracks(getContext(), SORT_ORDERS[type]));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new list, not the adapter's own, so a later reload of this page does not change what
        // is playing; the Track objects themselves are shared.
        PlayerState.playlist = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            PlayerState.playlist.add(adapter.getItem(i));
        }
        PlayerState.currentIndex = position;
        // The tapped position is also the index into the copy, since the copy keeps the adapter's
        // order.
        requireContext().startService(new Intent(getContext(), PlaybackService.class).setAction(PlaybackService.ACTION_PLAY));
    }
}
