/*
 * Keeps playback state in static fields that any caller reads and writes directly; currentTrack
 * turns an index outside the playlist, such as the starting -1, into null.
 */
package com.dallavan.musicplayer.util;

import com.dallavan.musicplayer.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * What is playing, shared by the lists, PlaybackService, the widgets and the lock screen.
 */
public class PlayerState {

    public static List<Track> playlist = new ArrayList<>();
    /**
     * -1 means no track is chosen.
     */
    public static int currentIndex = -1;
    public static boolean isPlaying = false;

    /**
     * The track at currentIndex, or null when the index is outside the playlist.
     */
    public static Track currentTrack() {
        return currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
    }
}
